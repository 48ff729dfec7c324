/*
 * Holds a label, type and priority for a user command, plus a public writable tag, and compares
 * commands by value so that a list of commands can find and remove an equal one.
 */
package app.lcdui;

public class Command
  {
    /**
     * Type codes 1 to 8 are stored as given; the constructors do not check them.
     */
    public static final int
      SCREEN = 1;

    public static final int
      BACK = 2;

    public static final int
      CANCEL = 3;

    public static final int
      OK = 4;

    public static final int
      HELP = 5;

    public static final int
      STOP = 6;

    public static final int
      EXIT = 7;

    public static final int
      ITEM = 8;

    /**
     * Public and writable; equals ignores it, so commands that differ only in tag compare equal.
     */
    public int tag = 0;

    private String label;
    private int    type;
    private int    priority;
    
    
    /**
     * longLabel is dropped; only shortLabel becomes the label.
     */
    public Command( String shortLabel, String longLabel, int type, int priority)
      {
        this(shortLabel,type,priority);
      }
    
    public Command( String _label, int _type, int _priority)
      {
          label = _label;
          type = _type;
          priority = _priority;
      }
    
    /**
     * Equality needs matching type, priority and label; a command whose label is null equals
     * nothing, not even itself, so removing it from a list by equals leaves it in place.
     */
    @Override
    public boolean equals( Object other)
    {
        if( other == null || !(other instanceof Command))
            return false;

        Command o=(Command)other;
        return 
            o.type == type && 
            o.priority == priority && 
            o.label != null && 
            o.label.equals(label);
    }

    public int  getPriority() {return priority;}

    public String getLabel()     { return label;}
    /**
     * Gives the same value as getLabel.
     */
    public String getText()
      {
        return label;
      }

    public int getType()        { return type;}
  }
