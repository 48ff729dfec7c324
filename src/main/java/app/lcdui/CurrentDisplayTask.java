/*
 * Runs on the UI thread to put the view of the display's current Displayable on screen and record
 * that Displayable as the activity's current one.
 */
package app.lcdui;

class CurrentDisplayTask implements Runnable
  {
    final Display display;
    CurrentDisplayTask( Display inDisplay)
      {
        display = inDisplay;
      }
    public void run()  {
    	display.activity.setContentView(display.current.view);
    	display.activity.currentDisplayable = display.current;
    	}
  }
