package com.solsatra.android.GAND.GloftT3MF.S854x480;

public final class BoardScreen extends TileScene
{
	private static boolean bonusEnabled;
	private static int lastScore;
	private static int pendingCost;
	private static int lastState;
	private static int lastSelect;
    private static int indexOffset;
	private static int[] pack5Extra;
	private static String[] pack5Labels;
	private static int[] pack5Values;
	private static int[] pack5Flags;
	private static boolean hintShown;
	private static int[] menuValues;
	private static int[] hintFlags;
	private static int[] itemCosts;
	private static String[] itemNames;
	private static int lastMode;
	private static int bonusTimerA;
	private static int roundTimer;
	private static int roundTimerCopy;
	private static int roundLength;
	private static int actionTimer;
	private static int lastRow;
	private static int[] page3Counts;
	private static int[] page3Ids;
	private static int[] page3Names;
	private static String[] page3Labels;
	private static int[] itemIcons;
	private static int[] page3Flags;
	private static int[] itemStates;
	private static int[] itemCountsA;
	private static int[] itemCountsB;
	private static String[] itemLabels;
	private static int[] itemCounts;
	private static int[] itemIds3;
	private static int[] page7Counts;
	private static int[] page7Ids;
	private static int[] page7Extra;
	private static String[] page7Labels;
	private static int[] costValues;
	private static int[] page7Flags;
	private static int[] iconIdsA;
	private static int[] iconStatesA;
	private static int[] iconStatesB;
	private static String[] iconLabels;
	private static int[] iconNameKeys;
	private static int[] iconPosIds;
	private static int[] cellIds;
	private static int[] cellStates;
	private static short[] shopItemIds;
	private static short[] shopItemPrices;
	private static int scrollMin2;
	private static int comboStep;
	private static int lastPickedIndex;
	private static int bonusIndex;
	public static Player localPlayer;
	private static int thresholdLevel;
	private static int roundTier;
	private static int gameStage;
	private static int bonusRewardAmount;
	private static boolean fullAccess;
	private static short[][] levelTable;
	private static int bonusSkip;
	public static int gameMode2;
	private static int costLimit;
	private static int labelX;
	private static int layoutWidth;
	private static int layoutOffsetX;
	private static int maxHeight;
	private static int dragDirection;
	private static int scrollPos3;
	private static int activeWidgetId;
	private static int activePanelId;
	private static boolean dirty2;
	private static int packedLimit;
	public static boolean soundEnabled;
	private static int[] savedState;
	private static boolean active;
	private static boolean dragEnabled;
	public static byte[] saveData;
	private static int lastScreen = -1;

	private static byte[] connectHeader = new byte[] {
			0x00, 0x00,
                        0x0A, 0x4B,
                        
			0x00, 0x05,
                        0x05, 0x05,
        };

	public static Sprite[] sprites = new Sprite[30];

	// -1 when no slot is active
	private static int activeSlot = -1;

	private static int[] recentPicks = { -1, -1, -1, -1, -1 };
	private static int recentCursor = 0;

	/**
	 * Cumulative percent bounds, one per row.
	 */
	private static byte[] levelProbabilities = {11, 21, 32, 43, 53, 58, 69, 79, 90, 100};
	/**
	 * Cumulative bounds out of 10000, one per row.
	 */
	private static int[] rewardThresholds = {1250, 2125, 2250, 3750, 5000, 5250, 6750, 7250, 8500, 10000};
	private static int bonusCount = 0;
	private static int difficultyOffset = 0;
	
	private static byte[] thresholds = { 2, 6, 
            								9 };

	private static boolean[] cardHeld = new boolean[96];
	private static int entryCount;
	private static boolean[] entryFlags2;
	private static byte[] packedLevelData;
	private static int pendingX;
	private static int activeScreen;
	private static int selectedItem;
    public static boolean flagX;
    public static boolean flagY;
	
	/*
	 * Builds the shop tables and their formatted labels.
	 */
	private static final void initTables()
    {
		
            itemCountsA = new int[14];
            itemCountsB = new int[14];
            itemStates = new int[14];
            itemLabels = new String[14];
            itemIds3 = new int[14];
            for(int i = 0; i < 14; i++)
            {
                // Text ids are consecutive: item 0 uses 2526 and item 13 uses 2539.
                itemIds3[i] = 2526 + i;
                itemStates[i] = 38 + i;
								// itemCounts, iconNameKeys, itemIcons, pack5Values and costValues
								// must be filled beforehand with at least 14, 8, 8, 8 and 16
								// entries.
								itemLabels[i] = formatAmount(itemCounts[i], true, Integer.MAX_VALUE);
            }
            
            iconStatesA = new int[8];
            iconStatesB = new int[8];
            iconIdsA = new int[8];
            iconLabels = new String[8];
            iconPosIds = new int[8];
            for(int i = 0; i < 8; i++)
            {
                iconIdsA[i] = 8 + i;
                iconPosIds[i] = 2172 + i;
								iconLabels[i] = formatAmount(iconNameKeys[i], true, Integer.MAX_VALUE);
            }
            
            page3Ids = new int[8];
            page3Names = new int[8];
            page3Counts = new int[8];
            page3Labels = new String[8];
            page3Flags = new int[8];
            for(int i = 0; i < 8; i++)
            {
                page3Counts[i] = 0 + i;
                page3Flags[i] = 2164 + i;
								page3Labels[i] = formatAmount(itemIcons[i], true, Integer.MAX_VALUE);
            }
            
            cellStates = new int[8];
            cellIds = new int[8];
            pack5Labels = new String[8];
            pack5Flags = new int[8];
            pack5Extra = new int[8];
            for (int i = 0; i < 8; i++)
            {
                cellIds[i] = 16 + i;
                pack5Flags[i] = 2180 + i;
								pack5Labels[i] = formatAmount(pack5Values[i], true, Integer.MAX_VALUE);
            }
            
            page7Ids = new int[16];
            page7Extra = new int[16];
            page7Counts = new int[16];
            page7Labels = new String[16];
            page7Flags = new int[16];
            for(int i = 0; i < 16; i++)
            {
                page7Counts[i] = 0 + i;
                page7Flags[i] = 2188 + i;
								page7Labels[i] = formatAmount(costValues[i], true, Integer.MAX_VALUE);
            }
    }    
	
	private static boolean isCurrentScreen(int target)
	{
		// Both the screen id and the active flag must match.
		return activeScreen == target && active;
	}
	
	private static int getStateValue(int target)
	{
		// -1 stands for no selection whenever another screen is current.
		return isCurrentScreen( target ) ? selectedItem : -1;
	}
	
    private static void releaseTables()
    {
        page7Ids = null;
        page7Extra = null;
        page7Counts = null;
        page7Flags = null;
        
        cellStates = null;
        pack5Extra = null;
        cellIds = null;
        pack5Flags = null;
        
        page3Ids = null;
        page3Names = null;
        page3Counts = null;
        page3Flags = null;
        
        iconStatesA = null;
        iconStatesB = null;
        iconIdsA = null;
        iconPosIds = null;
        
        itemCountsA = null;
        itemCountsB = null;
        itemStates = null;
        itemIds3 = null;
        
				// Checked because this may run before initTables has built the arrays.
				if ( itemLabels != null )
				{
					for ( int i = 0; i < itemLabels.length; ++i )
					{
						itemLabels[i] = null;
					}
				}

				if ( page3Labels != null )
				{
					for ( int i = 0; i < page3Labels.length; ++i )
					{
						page3Labels[i] = null;
					}
				}

				if ( iconLabels != null )
				{
					for ( int i = 0; i < iconLabels.length; ++i )
					{
						iconLabels[i] = null;
					}
				}

				if ( pack5Labels != null )
				{
					for ( int i = 0; i < pack5Labels.length; ++i )
					{
						pack5Labels[i] = null;
					}
				}

				if ( page7Labels != null )
				{
					for ( int i = 0; i < page7Labels.length; ++i )
					{
						page7Labels[i] = null;
					}
				}

        itemLabels = null;
        page3Labels = null;
        iconLabels = null;
        pack5Labels = null;
        page7Labels = null;
    }
	
	private static int getRecordHigh(int slot)
	{
		// Upper 16 bits as unsigned, so 0x00020005 gives 2.
		return ( savedState[slot] >> 16 ) & 0xFFFF;
	}
	
	private static final void updateTurn()
	{	
		lastSelect = TileScene.focusIndex;		
		
		if(TileScene.redrawFlag )
        {
			if(hintShown)
			{
				if(isFlagSet(activeSlot, lastSelect + indexOffset) && soundEnabled)
		        {
		            startChannel(17, 1, 7);
		        }
			}
			else if(findIndexByCode(13) == -1 && findIndexByCode(12) == -1)
			{
				hintShown = true;
			}
			
			fillPattern(menuValues);
			
			menuValues[lastSelect] = 1;
	
            if ( activeSlot >= 0 && lastState != 7 )
            {
                clearRange(activeSlot, itemNames.length);
            }
        }
		else if(hintFlags != null)
		{
			fillPattern(hintFlags);
			
			if(TileScene.nextFocusIndex == TileScene.focusIndex && TileScene.focusIndex != -1)
				hintFlags[TileScene.nextFocusIndex] = 1;
		}
		
        switch ( lastState )
        {
            case 3:
                    // States 3..6 each check an ownership flag at 485..488 and stop when the item
                    // is already owned.
                    if ( isFlagSet( 485, lastSelect ) )
                    {
                            return;
                    }
                    break;
            case 4:
                    if ( isFlagSet( 486, lastSelect ) )
                    {
                            return;
                    }
                    break;
            case 5:
                    if ( isFlagSet( 487, lastSelect ) )
                    {
                            return;
                    }
                    break;
            case 6:
                    if ( isFlagSet( 488, lastSelect + indexOffset ) )
                    {
                            return;
                    }
                    break;
    
        }
            
		lastMode = (TileScene.prevFocusIndex != -1) ? TileScene.prevFocusIndex : 0;

		// A purchase happens only when the tapped index equals the previous focus, so a second tap
		// on the same item.
		if(TileScene.redrawFlag && TileScene.focusIndex == TileScene.prevFocusIndex)
		{

			// The item's cost is compared with the balance at 535; a shortfall opens screen 14
			// with that price.
			if(itemCosts[lastSelect] > readInt(535))
			{
				if(soundEnabled)
				{
					startChannel(17, 1, 7);
				}
				pendingCost = itemCosts[lastSelect];
				openScreen(14, 13, true);
				return;
			}
			
			if(hintShown && soundEnabled)
			{
				startChannel(13, 1, 7);
	        }

            if ( activeSlot >= 0 )
            {
    			switch ( lastState )
    			{
    				case 7:
    					// State 7 keeps a 16-bit count per item at activeSlot + 2*index; other
    					// states set one bit.
    					int value = readShort(activeSlot + (TileScene.focusIndex << 1));
    					writeShort(activeSlot + (TileScene.focusIndex << 1), ++value);
    					break;
    				default:
    					setFlagBit(activeSlot, TileScene.focusIndex + indexOffset, true);

                                            if ( lastState == 6 )
                                            {
                                                    // Stored as index + 1 so that 0 means nothing
                                                    // chosen.
                                                    saveData[103] = (byte)(TileScene.focusIndex + 1);

                                                    updateSelectedLabel();

                                                    flagX = flagX;
                                                    flagY |= true;

                                                    refreshProfile();

                                                    sendPlayerInfo();
                                            }

    					break;
    			}
    			addToTotals(-itemCosts[TileScene.focusIndex], false);
				
				// Mirrors the saved balance onto the local player
				if(isHardMode() && bonusEnabled && localPlayer != null)
				{
					localPlayer.coins = readInt(535);
				}
				
				if(isHardMode() && bonusEnabled)
				{
					loadGameState(localPlayer.playerId);	
					sendPlayerInfo();
				}
            }

			hintShown = false;

			flagX |= true;
			flagY = flagY;
			
			fillPattern(menuValues);
			menuValues[lastSelect] = 1;
			
            if ( activeSlot >= 0 && lastState != 7 )
            {
                clearRange(activeSlot, itemNames.length);
            }
		}
		else if ( TileScene.redrawFlag )
		{
			if ( TileScene.focusIndex != lastMode )
			{
				if(hintShown && soundEnabled)
				{
					startChannel(5, 1, 7);
				}
			}
		}
	}
	
	private static int getRecordLow(int slot)
	{
		// Lower 16 bits as unsigned, so 0x00020005 gives 5.
		return savedState[slot] & 0xFFFF;
	}
	
	private static void resetScores()
	{
		recentCursor = 0;
        for (int iii = 0; iii < 5; iii++)
        {
            recentPicks[iii] = -1;
        }
	}
	
	private static void drawScores()
    {
		for (int i = 0; i < 5; i++)
		{
			// Empty picks, held as -1, show as a dash.
			setText(54, 10 + i, recentPicks[i] >= 0 ? String.valueOf(recentPicks[i]) : "-");
		}
	}
	
	private static void showPage(int which)
	{
		resetSlot(which, 4);
    }
	
	private static int findFreeSlot()
	{
		for(int i = 0; i < 8; i++)
		{
		    // Returns the first index whose bit at 590 is set, or -1 when none of the eight are.
		    if(isFlagSet(590, i))
    			return i;
		}
		return -1;
	}

	private static void toggleItem(int item)
	{
		refreshRow(item, false);
	}
	
	private static void rollRandomTier()
    {
		
		if(soundEnabled)
        {
            startChannel(15, 1, 7);
        }
		
		fullAccess = true;
		
		TileScene.setItemFlag(59, 7, false);
		TileScene.setItemFlag(59, 8, false);
		TileScene.setItemFlag(59, 5, false);
		TileScene.setItemFlag(59, 6, false);
		TileScene.setItemFlag(59, 9, false);
		TileScene.setItemFlag(59, 2, false);
		TileScene.clearScreen();
		
		// Both timers start from the same roll so the copy keeps the starting length.
		roundTimer = roundTimerCopy = GLLib.randomRange(3000, 5000);
		bonusTimerA = GLLib.randomRange(0, roundLength);
		
		// Pick the row whose cumulative threshold covers the roll
		if(gameStage == 1 || gameStage == 0)
		{
			// The tables hold cumulative upper bounds; with levelProbabilities a roll of 25 is
			// above 21 and at most 32, so row 2. A roll at or below the first bound picks row 0.
			int rand = GLLib.randomRange(0, 100);
			
			// roundTier must be at least 1, since row roundTier - 1 is read.
			if(rand > tierTable[roundTier - 1][0])
			{
				for(int i = 1; i < tierTable[roundTier - 1].length; i++)
				{
					if(rand > tierTable[roundTier - 1][i - 1] && rand <= tierTable[roundTier - 1][i])
					{
						lastRow = i;
						
						return;
					}
				}
			}
			else
				lastRow = 0;
		}
		else if(gameStage == 3)
		{
			// With rewardThresholds a roll of 3000 is above 2250 and at most 3750, so row 3.
			int rand = GLLib.randomRange(0, 10000);
			
			if(rand > rewardThresholds[0])
			{
				for(int i = 1; i < rewardThresholds.length; i++)
				{
					if(rand > rewardThresholds[i - 1] && rand <= rewardThresholds[i])
					{
						lastRow = i;
						
						return;
					}
				}
			}
			else
				lastRow = 0;
		}
		else
		{
			int rand = GLLib.randomRange(0, 100);
			
			if(rand > levelProbabilities[0])
			{
				for(int i = 1; i < levelProbabilities.length; i++)
				{
					if(rand > levelProbabilities[i - 1] && rand <= levelProbabilities[i])
					{
						lastRow = i;
						
						return;
					}
				}
			}
			else
				lastRow = 0;
		}
	}

	private static boolean isRecordMatch(int offset)
	{
		// A missing savedState yields false before any slot is read.
		return savedState == null ? false : hasFlag(offset, getRecordHigh(offset) == 2);
	}
	
	private static void endBonusRound()
    {		
		if(fullAccess)
		{
			// Items from 32 onward are switched on, one per step of roundLength.
			for(int i = 0; i < roundLength; i++)
			{
				TileScene.setItemFlag(59, i + 32, true);
			}
			
			addToTotals(bonusRewardAmount, false);
			
			if(isHardMode() && bonusEnabled && localPlayer != null)
			{
				localPlayer.coins = readInt(535);
			}
			
			actionTimer = 0;
		}
		
		// Clearing the flag after paying means a second call pays nothing until rollRandomTier
		// sets it again.
		fullAccess = false;
	}
	
	/*
	 * Unpacks packedLevelData into saveData at the given offset;
	 * entries from packedLimit on are written as 80.
	 */
	private static void unpackLevelMap(int yOffset)
    {
		for(int k = 0 ; k < packedLevelData.length; k++)
		{
			// Each packed byte gives its low nibble plus 13 times bits 4..5, so 0x25 gives 5 +
			// 13*2 = 31, and -1 gives -1 + 13*-1 = -14.
			byte temp = (byte) (k >= packedLimit ? 80 : ((((packedLevelData[k] == -1 ? -1 : packedLevelData[k] & 0xF)) + 13 * ((packedLevelData[k] == -1 ? -1 : (packedLevelData[k] >> 4 & 3))))));

			saveData[yOffset + k] = temp;

		}
	}

	// Length-prefixed string stored in saveData; null when the length is not positive
	public static final String readString(int offset)
	{
		int start = offset + 1;
		byte length = saveData[offset];
		String text;
		if (length <= 0)
		{
			text = null;
		}
		else
		{
			// The length is a signed byte, so at most 127 bytes follow; text is decoded with the
			// platform default charset.
			byte[] bytes = new byte[length];
			System.arraycopy(saveData, start, bytes, 0, length);
			text = new String(bytes);
		}
		return text;
	}
	
	private static boolean isUnlocked()
	{
		return isFlagSet(472, 0);
	}
	
	// Always reads the value stored at 464..471
	private static long readLong(int offset)
    {
		// The low word is masked so its sign bit does not spread into the high 32 bits.
		return ((long) readInt(464) << 32) 
						| ((long)readInt(468) & 0xFFFFFFFFL);

	}
	
	// Returns the entries after the first seven of the current levelTable row
    private static int[] getFrameData()
    {
		// Each entry owns four consecutive rows, so bonusCount 2 with difficultyOffset 1 reads row
		// 9.
		int indexRow = (bonusCount << 2) + difficultyOffset;
		int dataLen = levelTable[indexRow].length;
  		// The row must hold at least seven values, or the array size below is negative and
  		// allocation throws.
  		dataLen -= 7;

  		int[] dst = new int[dataLen];
  		for (int i = 0; i < dataLen; i++) {
			int indexCol = i + 7;
  			dst[i] = levelTable[indexRow][indexCol];
		}
		return dst;
    }

    private static int findLastValid()
    {
        int last = 0;

        // Counts only the unbroken run of nonzero entries from 0; no valid entry and only entry 0
        // valid both return 0.
        for (int count = 0; count < 8 && getStateByte(count, 0) != 0; count++)
        {
            last = count;
        }

        return last;
    }
	
	private static int readShort(int offset)
    {
    	// The cast sign-extends the big-endian pair, so bytes 0xFF 0xFE read as -2, not 65534.
    	return (short) (((saveData[offset] & 0xFF) << 8) | (saveData[offset + 1] & 0xFF));
	}
	
	// Big-endian int from saveData
	private static int readInt(int offset)
    {
		// Bytes 00 00 01 02 read as 258; offset must leave four bytes in saveData.
		return ((saveData[offset++] & 0xFF) << 24) |
				((saveData[offset++] & 0xFF) << 16) |
				((saveData[offset++] & 0xFF) << 8) |
		 		(saveData[offset] & 0xFF);
	}

	private static void drawLevelList()
    {				
		selectItem(4, 18);
		// The span is split into seven steps for eight frames, so the last frame lands on drawX.
		int dx = (TileScene.drawX - TileScene.boxX0) / 7;

		for(int i = 0; i < 8; i++)
        {
			int index = (getStateByte(i, 0) == 0) ? 54 : 55;
			
			// The current entry gets its own frame
			index = (i == bonusCount) ? 56 : index;
			
			sprites[8].paintFrame(GLLib.graphics, index, TileScene.boxX0, TileScene.drawY, 0, 0, 0);
			// This moves the shared boxX0, so later drawing starts from the advanced position.
			TileScene.boxX0 += dx;
		}
	}
	
	private static void drawSummary()
	{
		for(int i = 0; i < 4; i++)
		{
			int value = levelTable[(bonusCount << 2) + i][0];
			
			setText(4, i + 12, GLLib.getString(value + 27));
            
			// Each value owns three frames from 18; value 2 gives frame 24, or 25 once its state
			// byte is set.
			int index = (value * 3) + 18;
			
			index = (getStateByte(bonusCount, i) == 0) ? index : index + 1;
			setFrameIndex(4, i + 8, index);
			setItemLoop(4, i + 8, (getStateByte(bonusCount, i) == 0) ? false : true);
		}

		setText(4, 16, GLLib.getString(bonusCount + 19));
		setFrameIndex(4, 1, bonusCount);

		// 370 when the first state byte is zero, 369 when the fourth is set, otherwise 368.
		int offset = (getStateByte(bonusCount, 0) == 0) ? 370 : (getStateByte(bonusCount, 3) != 0) ? 369 : 368;
		setTextId(4, 21, offset);	
		
		TileScene.clearScreen();
	}
    
	private static final boolean handleTouch(int dragFactor)
    {     
        // Cleared first so a touch outside the area leaves no redraw request from an earlier
        // frame.
        TileScene.redrawFlag = false;

        selectItem(TileScene.pendingFocus, TileScene.viewLayer);

        boolean inCollision = GLLib.isPointerInRect( drawX , drawY, itemW, itemH);
        // Touches are ignored while a drag is running or a screen is active.
        inCollision = inCollision && (!dragEnabled && !active);

        if ( inCollision == false )
        {
            nextFocusIndex = -1;

            return false;
        }

        if(GLLib.isPointerPressed(0))
            nextFocusIndex = getTouchedIndex();

        if ( GLLib.isPointerDragged( 0 ) )
        {
            int deltaCoord = vertical?(GLLib.pointerY - GLLib.pointerLastY):(GLLib.pointerX - GLLib.pointerLastX);
            addScrollDelta( deltaCoord * dragFactor );
        }
        else if ( GLLib.isPointerReleased( 0 ) )
        {
            scrollBase = 0;
            // A release only commits when it lands on the same index the press chose; otherwise
            // the press is dropped.
            if ( nextFocusIndex != -1 )
            {
                if ( nextFocusIndex == getTouchedIndex() )
                {	
                    setScreen(nextFocusIndex);
                }
                else
                    nextFocusIndex = -1;
            }
        }
        
        return true;
    }
    
	private static void onScreenEvent(int eventId)
	{
		switch(eventId)
		{

		   case 1:
				bonusCount = 0;
				difficultyOffset = 0;
				break;
                
			case 0:

				resetSlots(false);
				resetSlot(25, 4);
				resetSlot(76, 4);
				
				if ( lastScreen == 5 )
				{	
					gameMode2 = 2;

          thresholdLevel = thresholds[thresholds.length - 1];	
					pendingX = 0;
					bonusSkip = 0;
				}

				setupSelection(31);
				setupSelection(30);
				setupSelection(29);

				initPanelButtons();
				
				break;

			case 2:

				if ( isCurrentScreen( 25 ) )
				{
					switch ( selectedItem )
					{
						case 2:
							if ( soundEnabled )
							{
								startChannel(12, 1, 7);
							}

							enterMenu(true, true, 1);
							break;
 
						case 3:
	
							if ( soundEnabled )
							{
								startChannel(13, 1, 7);
							}
							
							// thresholdLevel is used as an index into thresholds here, so it must
							// lie in 0..2.
							thresholdLevel = thresholds[thresholdLevel];

							if ( gameMode2 == 2 )
							{
								bonusSkip = -1;
							}

							// The balance at 535 must cover costLimit; otherwise screen 14 opens
							// with the missing price and nothing is spent.
							if ( readInt(535) < costLimit )
							{	

								pendingCost = costLimit;
								openScreen(14, 13, true);
								return;
							}
							// The balance is recorded before the deduction.
							lastScore = readInt(535);
							addToTotals( -costLimit, true );
							queueData(25, connectHeader, true);
							
							break;

						case 5:
							if (gameMode2 != 0 && soundEnabled)
							{
								startChannel(13, 1, 7);
							}

							gameMode2 = 0;
							initPanelButtons();
							break;

						case 6:
							if (gameMode2 != 2 && soundEnabled)
							{
								startChannel(13, 1, 7);
							}

							gameMode2 = 2;
							initPanelButtons();
							break;
					}
				}

				if ( GLLib.isPointerPressed(0) )
				{
					int activeWidget = -1;
					int baseItem = 29;

					// Items 29..31 pair with sprites 8..10; with no hit, -1 is passed and the
					// selection fields are only reset.
					for ( int i = baseItem; i <= 31; ++i )
					{
						selectItem( 25, i );
						if ( GLLib.isPointerInRect( drawX , drawY, itemW, itemH )
								&& isSpriteActive( 25, i+8-baseItem ) )
						{
							activeWidget = i;
							break;
						}
					}

					setupSelection( activeWidget );
				}

				handleSliderDrag();

				break;
	
			default:
				break;
		}
	}
	
	private static void setupSelection(int index)
	{
		selectItem( 25, 12 );

		int dragFactor = sprites[sheetIndex].getFrameSize(frameIndex);
        
		int thumbId = index;
		
		activeWidgetId = 25;
		
                activePanelId = index;
		
		dirty2 = false;
		if( thumbId != -1 )
		{
			selectItem( activeWidgetId, activePanelId );
                
				// The track is the item width less the thumb size, and the label starts half a
				// thumb in.
				layoutWidth = itemW - dragFactor;

				labelX = drawX + (dragFactor / 2);
			switch(index)
			{
				case 31:
					layoutOffsetX = 0;
					maxHeight = 2;
					scrollPos3 = layoutOffsetX;
					break;

				case 30:
					layoutOffsetX = 0;
					maxHeight = 2;
					scrollPos3 = pendingX;
					break;

				case 29:
					layoutOffsetX = 0;
					maxHeight = thresholds.length - 1;
					scrollPos3 = thresholdLevel;
					break;
			}
			dragDirection = 1;
            
			applySliderToWidget();
		}
	}

	private static void updateStore(int eventId)
    {   
        switch(eventId)
        {
            case 0:
            {
            	resetSlots(false);
                resetSlot(70, 4);
				resetSlot(71, 2);
				resetSlot(76, 4);
				
				TileScene.focusIndex = -1;
			    nextFocusIndex = -1;
				pendingFocus = -1;
				itemCount = 0;
								
								for(int i = 0; i <= 31; i++)
                                {
									setTextId(71, 89 + i, shopItemPrices[i]);
									// Entries from 16 on read the records transposed in a 4x4
									// block: i = 17 reads record 4, i = 22 reads record 9. Each
									// record is a short at 491 + 2*index.
									setText(71, 153 + i, String.valueOf(readShort(491 + ((i >= 16 ? ((i % 4 << 2) + i % 16 / 4) : i) << 1))));
									selectItem(71, 49 + i);
									
									sheetIndex = 20;
									frameIndex = shopItemIds[i];
									
									writeItem(71, 49 + i);
                                    
									setText(71, 184, String.valueOf(readShort((shopItemIds[i] << 1)+ 491)));
                                }
			
				for(int i = 0; i <= 7; i++)
                {
                    setTextId(71, 81 + i, 2410 + i);
					setItemFlag(71, 9 + i, isItemComplete(i));
					setItemFlag(71, 185 + i, isItemComplete(i));
                }
				
				if(comboStep >= 0)
				{
					selectItem(71, 0);
					// scrollMin2 is item 0's height less item 193's height and is the lowest
					// allowed scroll value.
					scrollMin2 = itemH;
					selectItem(71, 193);
					scrollMin2 -= itemH;

					setOffsetY(71, 0);
				}
								
				selectItem(70, 7);
                
				int dragFactor = sprites[sheetIndex].getFrameSize(frameIndex);
                
				activeWidgetId = 70;
				
				activePanelId = 5;
				
                                // This slider runs vertically, so height and drawY are used
                                // instead of width and drawX.
                                dirty2 = true;
                
				selectItem(activeWidgetId, activePanelId);
                
				layoutWidth = itemH - dragFactor;

				labelX = drawY + (dragFactor / 2);
                layoutOffsetX = 0;
                    
                maxHeight = -scrollMin2;
                
                // comboStep runs from scrollMin2 up to 0; the slider takes it negated so its
                // position is not negative.
                scrollPos3 = -comboStep;
                
                dragDirection = 1;
                
				applySliderToWidget();
            }
            break;
            
            case 2:
            {
				if ( getStateValue(70) == 4 )
				{
					if ( soundEnabled )
					{
						startChannel(12, 1, 7);
					}
					
					enterMenu(true, true, 1);
					comboStep = 0;
				}
				
				int widgetState = getStateValue(71);
				
				if (widgetState >= 121 && widgetState <= 152)
                {
					selectItem(71, 0);

					if ( GLLib.isPointerInRect( drawX - viewOffsetX , drawY - viewOffsetY, itemW, itemH ) )
					{
						// Widgets 121..152 map to shop entries 0..31.
						int itemId = shopItemIds[selectedItem - 121];	
						
						if(costValues[0] > readInt(535))
						{
							pendingCost = costValues[0];	
							openScreen(14, 13, true);	
						}
						else
						{
							if(soundEnabled)
				            {
								startChannel(13, 1, 7);
				            }
							bonusIndex = itemId;
							openScreen(16, 13, true);
						}
                    }
                }
				else if(widgetState >= 9 && widgetState <= 16)
                {
					selectItem(71, 0);
                    if(GLLib.isPointerInRect( drawX - viewOffsetX , drawY - viewOffsetY, itemW, itemH) && isItemComplete(selectedItem - 9))
					{
						if(soundEnabled)
				        {
							startChannel(13, 1, 7);
				        }
						openScreen(12, 13, true);
						lastPickedIndex = selectedItem;

                    }
                }
				else if (!dragEnabled && !active)
				{
					selectItem(71, 0);
					if ( GLLib.isPointerInRect( drawX - viewOffsetX , drawY - viewOffsetY, itemW, itemH) )
					{
						if ( !GLLib.isPointerPressed(0) )
						{
							int deltaY = GLLib.pointerY - GLLib.pointerLastY;
                            int maxOffset_3 = getSpriteCount(71) + deltaY;
							// The offset is clamped between scrollMin2 and 0.
							comboStep = Math.max( Math.min( maxOffset_3, 0 ), scrollMin2 );
						}
	
						scrollPos3 = -comboStep;
						applySliderToWidget();
					}
                }
                
                if ( handleSliderDrag() )
                {
                	comboStep = -scrollPos3;
                }
                
				setOffsetY( 71, comboStep );
                
            }
            break;
        }
    }

	private static final boolean isItemComplete(int mItemId)
	{
		for (int i = 0; i < 4; i++)
		{
		    // Ids 0..3 check four consecutive records (id 1 gives 4..7); ids 4..7 check a column
		    // (id 5 gives 1, 5, 9, 13).
		    int pos = readShort(491 + ((mItemId < 4 ? ((mItemId << 2) + i) : (mItemId % 4 + (i * 4))) << 1));
		    if(pos <= 0)
		    {
		        return false;
		    }
		}
		return true;
	}

	public static final void unlockAchievement(int unlockFlag)
    {
		// if not unlocked
		if(!isFlagSet(473, unlockFlag))
        {		
			cardHeld[unlockFlag] = true;
			setFlagBit(473, unlockFlag, true);

			flagX = flagX;
			flagY |= true;

			boolean checkFullCollection = true;	
            // Flag 95 is granted only once 0..94 are all set; the nested call returns at once if
            // 95 already is.
            for ( int i = 0; i < 95; i++ )
            {
                if ( !isFlagSet( 473, i ) )
                {
                    checkFullCollection = false;
                }
            }

            if ( checkFullCollection )
            {
                unlockAchievement( 95 );
            }

			// Each group of eight flags completes one entry
			for ( int achID = 0; achID < entryCount; ++achID )
			{
				boolean hasAchievement = isFlagSet( 524, achID );
				boolean goalReached = true ;

				if ( !hasAchievement )
				{
					// Entry achID covers flags 8*achID through 8*achID+7.
					for ( int achIt = 8 * achID; achIt < 8 * achID + 8; ++achIt )
					{
						if ( !isFlagSet( 473, achIt ) )
						{
							goalReached = false;
							break;
						}
					}

					if ( goalReached )
					{
						entryFlags2[achID] = true;

                        addToTotals( 5000, false );

						if ( isHardMode() && bonusEnabled && localPlayer != null )
						{
							localPlayer.coins = readInt(535);
						}

						// Setting bit 524 keeps the 5000 reward from being paid twice for the same
						// entry.
						setFlagBit( 524, achID, true );
					}
				}
			}
        }
	}
}
