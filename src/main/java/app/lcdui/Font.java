/*
 * Describes a text font by face, style and size and measures text with an Android Paint. A static
 * table of eight Typefaces, indexed by a monospace bit plus the bold and italic bits, is built
 * once together with the style bits each Typeface lacks, which applyToPaint then fakes on the
 * paint. All measuring shares one static Paint, so each method that configures and reads it holds
 * that Paint's lock. Height and baseline are taken from that Paint once, when the Font is made.
 */
package app.lcdui;

import android.graphics.Paint;
import android.graphics.Typeface;

public class Font 
{ 
	
	
	public static final int FACE_SYSTEM =       0x0;
    public static final int FACE_MONOSPACE =    0x20;
    public static final int FACE_PROPORTIONAL = 0x40;
    
    public static final int STYLE_PLAIN_ALIAS =     0;
    public static final int STYLE_BOLD_ALIAS =      1;
    public static final int SIZE_MEDIUM = 0;
    /**
     * Sizes are multiples of 8 so that size >> 3 indexes FONT_SIZES: MEDIUM 0 gives 14, SMALL 8
     * gives index 1 and 11, LARGE 16 gives index 2 and 18.
     */
    public static final int SIZE_SMALL = 8;
    public static final int SIZE_LARGE = 16;
    public static final int STYLE_PLAIN = 0;
    public static final int STYLE_BOLD = 1;
    public static final int STYLE_ITALIC = 2;
    public static final int STYLE_UNDERLINED = 4;
    
    /**
     * Text sizes in Paint units, ordered medium, small, large to match size >> 3.
     */
    private static float[] FONT_SIZES = new float[] { 14, 11, 18 };
    private static Font DEFAULT_FONT = null;
    
    private static Typeface[] typefaces = new Typeface[8];
    /**
     * Per index, the bold and italic bits the matching Typeface does not carry itself and that
     * applyToPaint must simulate.
     */
    private static byte[] syntheticStyles = new byte[8];
    
    static Paint measurePaint;

    private char[] charBuffer;
    
    private byte face;

    private byte style;

    private byte size;

    private byte height;

    private byte baseline;
    
    static
    {
    	for (int i = 0; i < 8; ++i)
    	{
    		// indices 4..7 hold the monospace variants
    		String face = (i & 4) != 0 ? "monospace" : null;
    		typefaces[i] = Typeface.create(face, i & (Font.STYLE_BOLD | Font.STYLE_ITALIC));
    		// If, say, the monospace family had no italic, index 6 (monospace plus italic) would
    		// get a Typeface whose getStyle() lacks italic, so bit 2 would be kept here and italic
    		// faked by skew.
    		syntheticStyles[i] = (byte) ((i & (Font.STYLE_BOLD | Font.STYLE_ITALIC)) & ~typefaces[i].getStyle());
    	}
    	
        measurePaint = new Paint();
        measurePaint.setAntiAlias(true);
    }
    
    private Font (int face, int style, int size)
    {
    	this.face = (byte) face;
    	this.style = (byte) style;
    	this.size = (byte) size;

    	// The shared Paint is configured and read in one locked block so another thread cannot
    	// change its typeface or size in between.
    	synchronized (measurePaint)
    	{
    		Paint paint = getConfiguredPaint();

    		int ascent = Math.round(paint.ascent());
    		// Ascent is negative, so a Paint with ascent -13 and descent 4 gives height 17 and
    		// baseline 13; both are stored in bytes, which holds values up to 127.
    		this.height = (byte) (Math.round(paint.descent()) - ascent);
    		this.baseline = (byte) -ascent;
		}
    }
    
    /**
     * The specifier is ignored; every call returns the same default font.
     */
    public static Font getFont(int specifier)
    {
      return getDefaultInstance();
    }
    
    public static Font getDefaultFont() 
	{
		return getDefaultInstance();
	}
    
    /**
     * Built on first use and handed out again afterwards.
     */
    private static Font getDefaultInstance() 
	{
		if (DEFAULT_FONT == null)
			DEFAULT_FONT = new Font(0, 0, 0);
		return DEFAULT_FONT;
	}
    
    private Paint getConfiguredPaint()
    {
    	return applyToPaint(measurePaint);
    }
    
    public static Font createFont(int face, int style, int size) 
	{
		// Only the exact constants pass: FACE_PROPORTIONAL and FACE_SYSTEM are accepted, but a
		// combined value such as 0x60 throws.
		if (face != FACE_MONOSPACE && face != FACE_PROPORTIONAL && face != FACE_SYSTEM)
			throw new IllegalArgumentException();
		// Style is STYLE_PLAIN or any combination of STYLE_BOLD, STYLE_ITALIC and STYLE_UNDERLINED,
		// such as STYLE_BOLD | STYLE_ITALIC (3).
		if ((style & ~(STYLE_BOLD | STYLE_ITALIC | STYLE_UNDERLINED)) != 0)
			throw new IllegalArgumentException();
		if (size != SIZE_LARGE && size != SIZE_MEDIUM && size != SIZE_SMALL)
			throw new IllegalArgumentException();

		// System, plain and medium returns the shared default instance instead of a new Font, so
		// the result is the same object as getDefaultFont().
		if (face == FACE_SYSTEM && style == STYLE_PLAIN && size == SIZE_MEDIUM)
			return getDefaultInstance();
		
		return new Font(face, style, size);
	}

	public int charsWidth(char[] chars, int offset, int length) 
	{
		synchronized (Font.measurePaint)
		{
			return Math.round(Font.this.getConfiguredPaint().measureText(chars, offset, length));
		}
	}

	public Paint
	applyToPaint( Paint paint)
	{
		// Face bit 0x20 shifted right by 3 becomes 4, so monospace bold italic gives 4 | 3 = 7;
		// FACE_PROPORTIONAL (0x40) has no 0x20 bit and shares the non-monospace typefaces with
		// FACE_SYSTEM.
		int typefaceIndex = ((face & Font.FACE_MONOSPACE) >> 3) | (style & (Font.STYLE_BOLD | Font.STYLE_ITALIC));
		int syntheticStyle = syntheticStyles[typefaceIndex];
		
		Typeface typeface = typefaces[typefaceIndex];
		paint.setTypeface(typeface);
		paint.setTextSize(FONT_SIZES[size >> 3]);
		paint.setFakeBoldText((syntheticStyle & Font.STYLE_BOLD) != 0);
		// Underline is never applied to the paint; it is only reported by isUnderlined.
		paint.setTextSkewX((syntheticStyle & Font.STYLE_ITALIC) == 0 ? 0 : 0.25f);

		return paint;
	}
	
	public int stringWidth(String str) {
		
		return substringWidth(str, 0, str.length());
	}

	/**
	 * charBuffer belongs to this Font but is written under the shared Paint lock, which charsWidth
	 * then takes again re-entrantly.
	 */
	public int charWidth(char ch) 
	{
		synchronized (Font.measurePaint)
		{
			if (charBuffer == null)
				charBuffer = new char[1];
			charBuffer[0] = ch;
			return charsWidth(charBuffer, 0, 1);
		}
	}

	public int substringWidth(String str, int offset, int length) 
	{
		synchronized (Font.measurePaint)
		{
			// measureText takes an end index rather than a length, hence offset + length.
			return Math.round(Font.this.getConfiguredPaint().measureText(str, offset, offset + length));
		}
	}
    
    public int  getHeight()         { return height; }
    public int  getSize()           { return size; }
    public int  getStyle()          { return style; }
    public int  getBaseline()       { return baseline; }
    public boolean isBold()         { return (style & STYLE_BOLD) != 0; }
    public boolean isItalic()       { return (style & STYLE_ITALIC) != 0; }
    public int  getFace()           { return face; }
    public boolean isPlain()        { return style == STYLE_PLAIN; }
    public boolean isUnderlined()   { return (style & STYLE_UNDERLINED) != 0; }
    
}
