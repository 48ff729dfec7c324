/*
 * Turns Android multi-touch events into press, drag and release calls on a PointerTarget, one per
 * tracked pointer id, and draws a debug marker for pointer id 0. Before each call on the target,
 * the reflected callback is invoked with the pointer id, so the target can tell which pointer the
 * next coordinates belong to. Per-id arrays hold the last mapped position and state, and release
 * calls reuse these stored positions rather than the event's. The arrays are created on the first
 * touch event, and paint draws nothing until then.
 */
package app.lcdui;

import android.view.MotionEvent;

import java.lang.reflect.Method;

class TouchTracker implements TouchOverlay
  {
    final PointerTarget item;

    /**
     * Invoked on item with one Integer argument, so it must be a method taking a single int or
     * Integer parameter.
     */
    Method callback;

    public TouchTracker( PointerTarget inItem,Method method)
      {
        item = inItem;
        callback = method;
      }
    public void

    invokeCallback( int p_id)
    {
      // Any exception from the reflective call, including one from a mismatched method, is
      // dropped, so the pointer call that follows still runs.
      try
      {
        callback.invoke( item, new Integer(p_id));
      }
      catch (Exception e)
      {
      }
    }

    /**
     * Indexed by pointer id, in target coordinates; -1 until that id is first seen.
     */
    private float touchX[];

    private float touchY[];
    // touch states: 0 = pressed, 1 = released, 2 = dragged
    private int touchStates[];

    
    public void paint( Graphics g)
      {
        if (touchX == null)
          return;

        // Colour shows the state of pointer id 0 only: blue pressed, red released, green dragged;
        // no other pointer is drawn.
        switch(touchStates[0])
        {
        case 0:
          g.setColor( 0x0000FF);
          break;
        case 1:
          g.setColor( 0xFF0000);
          break;
        case 2:
          g.setColor( 0x00FF00);
          break;
        }


        // The clip rectangle is read before drawing so its outline can be drawn last.
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        // draw cursor and touch state info
        g.drawRect((int)touchX[0]-11,(int)touchY[0]-11, 22, 22);
        g.drawArc((int)touchX[0]-10,(int)touchY[0]-10, 20, 20, 0, 360);
        g.setColor(0x000000);
        g.fillRect((int)touchX[0]-1,(int)touchY[0]-1,  2, 2);
        // Top-left panel: a 101 by 31 box striped with black lines every 2 pixels, with the
        // pointer-0 coordinates written over it in white.
        g.drawRect( 0,  0, 101, 31);
        for (int i = 0; i < 30; i+=2)
          g.drawLine( 0, i, 100, i);
        g.setColor(0xFFFFFF);
        g.drawString("TSX: "+touchX[0], 1, 1,0);
        g.drawString("TSY: "+touchY[0], 1, 15,0);
        g.drawRect(cx, cy, cw, ch);

      }
    
    
    public boolean

    onTouchEvent( MotionEvent event)
      {
        if(touchX == null)
        {
          // Sized from MAX_POINTERS; ids at or above it are skipped in every branch below.
          touchX = new float[PointerTarget.MAX_POINTERS];
          touchY = new float[PointerTarget.MAX_POINTERS];
          touchStates = new int[PointerTarget.MAX_POINTERS];
          
          for(int i=0;i< PointerTarget.MAX_POINTERS;i++)
          {
            touchX[i] = -1;
            touchY[i] = -1;
            // Each slot starts released, so the release loop in ACTION_UP skips ids that were
            // never pressed.
            touchStates[i] = 1;
          }
          
        }

        int  action = event.getActionMasked();
        
        // For a move event the action index is 0, so the first pointer in the event is treated as
        // the acting one.
        int pointerIndex = event.getActionIndex();
        int pointerId    = event.getPointerId(pointerIndex);
        
        int  pointerCount    = event.getPointerCount();
        
        // Maps screen to target coordinates: with ORIGIN_X 40, SCALE_X 2 and a touch at x 300, the
        // target gets (300 - 40) / 2 = 130.
        float x   = (event.getX(pointerIndex) - PointerTarget.ORIGIN_X) * 1.0f / PointerTarget.SCALE_X;
        float y   = (event.getY(pointerIndex) - PointerTarget.ORIGIN_Y) * 1.0f / PointerTarget.SCALE_Y;
        
        switch(action&MotionEvent.ACTION_MASK)
        {
        
        // The first finger down is pressed; any other pointers the event already lists are pressed
        // too, each preceded by its callback.
        case MotionEvent.ACTION_DOWN:
          if(pointerId < PointerTarget.MAX_POINTERS)
          {
          	  invokeCallback(pointerId);
              item.pointerPressed((int)x, (int)y);
              
              touchX[ pointerId] = x;
              touchY[ pointerId] = y;
              touchStates[ pointerId] = 0;
          }
          
          
          if( pointerCount > 1)
          {
              for(int i=0;i<pointerCount;i++)
              {
                if(i == pointerIndex)
                  continue;
                
                int   _pointerId = event.getPointerId(i);
                if(_pointerId >= PointerTarget.MAX_POINTERS)
                  continue;
                float _x         = (event.getX( i) - PointerTarget.ORIGIN_X) * 1.0f / PointerTarget.SCALE_X;
                float _y         = (event.getY( i) - PointerTarget.ORIGIN_Y) * 1.0f / PointerTarget.SCALE_Y;
                
                invokeCallback(_pointerId);
                item.pointerPressed((int)_x, (int)_y);
                
                touchX[_pointerId] = _x;
                touchY[_pointerId] = _y;
                touchStates[_pointerId] = 0;
              }
          }
            
          break;
        // The finger going up is released at its stored position; when the event still lists more
        // than one pointer, every other slot not yet released, over all MAX_POINTERS slots, is
        // released at its stored position too.
        case MotionEvent.ACTION_UP:  

            if(pointerId < PointerTarget.MAX_POINTERS)
            {
            	  	
            	  invokeCallback( pointerId);
                item.pointerReleased((int)touchX[ pointerId], (int)touchY[ pointerId]);
                touchStates[ pointerId] = 1;
            }
            
            if( pointerCount > 1)
            {
                for(int i=0;i< PointerTarget.MAX_POINTERS;i++)
                {
                  if(i == pointerId)
                    continue;
                  
                  if(touchStates[i] == 1)
                    continue;
                  
                  invokeCallback( i);
                  item.pointerReleased((int)touchX[i], (int)touchY[i]);
                  touchStates[i] = 1;
                }
            }
            break;
           
            
        // A new finger is pressed, and each other pointer in the event is reported as dragged at
        // its current position.
        case MotionEvent.ACTION_POINTER_DOWN:       
          if(pointerId < PointerTarget.MAX_POINTERS)
          {
          	  invokeCallback(pointerId);
              item.pointerPressed((int)x, (int)y);
              
              touchX[ pointerId] = x;
              touchY[ pointerId] = y;
              touchStates[ pointerId] = 0;
          }
        
        for( int i=0;i<pointerCount;i++)
        {
          if(i==pointerIndex)
            continue;
          
          int   _pointerId = event.getPointerId( i);
          if(_pointerId >= PointerTarget.MAX_POINTERS)
            continue;
          float _x = (event.getX( i) - PointerTarget.ORIGIN_X) * 1.0f / PointerTarget.SCALE_X;
          float _y = (event.getY( i) - PointerTarget.ORIGIN_Y) * 1.0f / PointerTarget.SCALE_Y;
          
          invokeCallback(_pointerId);
          item.pointerDragged((int)_x, (int)_y);
          
          touchX[_pointerId] = _x;
          touchY[_pointerId] = _y;
          touchStates[_pointerId] = 2;          
        }
        
        break;
        
        
        // The lifted finger is released at its last stored position, and the remaining pointers
        // are reported as dragged, which updates their stored positions.
        case MotionEvent.ACTION_POINTER_UP:
          if(pointerId < PointerTarget.MAX_POINTERS)
          {
            invokeCallback(pointerId);
              item.pointerReleased((int)touchX[ pointerId], (int)touchY[ pointerId]);
              touchStates[ pointerId] = 1;
          }
          
          for( int i=0;i<pointerCount;i++)
          {
            if(i==pointerIndex)
              continue;
            
            int   _pointerId = event.getPointerId( i);
            if(_pointerId >= PointerTarget.MAX_POINTERS)
              continue;
            float _x = (event.getX( i) - PointerTarget.ORIGIN_X) * 1.0f / PointerTarget.SCALE_X;
            float _y = (event.getY( i) - PointerTarget.ORIGIN_Y) * 1.0f / PointerTarget.SCALE_Y;
            
            invokeCallback(_pointerId);
            item.pointerDragged((int)_x, (int)_y);
            
            touchX[_pointerId] = _x;
            touchY[_pointerId] = _y;
            touchStates[_pointerId] = 2;
          }


        break;
        

            
        // A move event lists all pointers, so each tracked id is reported as dragged at its
        // current position, starting with the acting pointer.
        case MotionEvent.ACTION_MOVE:
          if(pointerId < PointerTarget.MAX_POINTERS)
          {
          	  invokeCallback(pointerId);
              item.pointerDragged((int)x, (int)y);
              
              touchX[ pointerId] = x;
              touchY[ pointerId] = y;
              touchStates[ pointerId] = 2;
          }
          
          if( pointerCount > 1)
          {
              for(int i=0;i<pointerCount;i++)
              {
                if(i == pointerIndex)
                  continue;
                
                int _pointerId = event.getPointerId(i);
                if(_pointerId >= PointerTarget.MAX_POINTERS)
                  continue;
                float _x = (event.getX( i) - PointerTarget.ORIGIN_X) * 1.0f / PointerTarget.SCALE_X;
                float _y = (event.getY( i) - PointerTarget.ORIGIN_Y) * 1.0f / PointerTarget.SCALE_Y;
                
                invokeCallback(_pointerId);
                item.pointerDragged((int)_x, (int)_y);

                touchX[_pointerId] = _x;
                touchY[_pointerId] = _y;
                touchStates[_pointerId] = 2;
              }
          }
         
          
        break;        
        }
        

        
         
        // Every action is reported as consumed, including ones no branch handles, such as
        // ACTION_CANCEL, which leave all state unchanged.
        return true;
      }
  }
