/*
 * Declares what a choice group offers: element editing by index, per-element fonts and images,
 * reading and writing the selection, and a fit policy, plus the integer codes for choice types and
 * text wrapping.
 */
package app.lcdui;

public interface ChoiceGroupOps 
{

	/**
	 * Choice types take the values 1 to 4, which implementers receive as choiceType; nothing in
	 * this interface checks them.
	 */
	public static final int
		  EXCLUSIVE = 1;

	public static final int
		  MULTIPLE = 2;

	public static final int
		  IMPLICIT = 3;

	public static final int
		  POPUP = 4;
	
	/**
	 * Fit-policy codes 0 to 2 are the values meant for setFitPolicy and getFitPolicy.
	 */
	public static final int
		  TEXT_WRAP_DEFAULT = 0;

	public static final int
		  TEXT_WRAP_ON = 1;

	public static final int
		  TEXT_WRAP_OFF = 2;

	public int append( java.lang.String stringPart, app.lcdui.Image imagePart);

	public void setFont( int elementNum, app.lcdui.Font font);

	public void insert( int elementNum, java.lang.String stringPart, app.lcdui.Image imagePart);

	public int getSelectedFlags( boolean[] selectedArray);

	public void set( int elementNum, java.lang.String stringPart, app.lcdui.Image imagePart);

	public void setSelectedFlags( boolean[] selectedArray);

	public app.lcdui.Image getImage( int elementNum);

	public boolean isSelected( int elementNum);

	public void setFitPolicy( int fitPolicy);

	public app.lcdui.Font getFont( int elementNum);

	public void delete( int elementNum);

	public java.lang.String getString( int elementNum);

	public void deleteAll();

	public int getSelectedIndex();

	public int getFitPolicy();

	public void setSelectedIndex( int elementNum, boolean selected);

	public int size();
}
