package app.lcdui;

/**
 * Choice-group operations, with choice type constants 1 to 4 and text wrap constants 0 to 2.
 */
public interface ChoiceGroupOps 
{

	public static final int
		  EXCLUSIVE = 1;

	public static final int
		  MULTIPLE = 2;

	public static final int
		  IMPLICIT = 3;

	public static final int
		  POPUP = 4;
	
	/**
	 * TEXT_WRAP_DEFAULT is 0, so an int left at zero reads as the default wrap.
	 */
	public static final int
		  TEXT_WRAP_DEFAULT = 0;

	public static final int
		  TEXT_WRAP_ON = 1;

	public static final int
		  TEXT_WRAP_OFF = 2;

	public int append( java.lang.String p0, app.lcdui.Image p1);

	public void setFont( int p0, app.lcdui.Font p1);

	public void insert( int p0, java.lang.String p1, app.lcdui.Image p2);

	public int getSelectedFlags( boolean[] p0);

	public void set( int p0, java.lang.String p1, app.lcdui.Image p2);

	public void setSelectedFlags( boolean[] p0);

	public app.lcdui.Image getImage( int p0);

	public boolean isSelected( int p0);

	public void setFitPolicy( int p0);

	public app.lcdui.Font getFont( int p0);

	public void delete( int p0);

	public java.lang.String getString( int p0);

	public void deleteAll();

	public int getSelectedIndex();

	public int getFitPolicy();

	public void setSelectedIndex( int p0, boolean p1);

	public int size();
}
