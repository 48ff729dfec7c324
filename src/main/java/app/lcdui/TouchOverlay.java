/*
 * Declares what a touch overlay offers: painting itself onto a Graphics and receiving raw Android
 * MotionEvents, with a boolean result from each event.
 */
package app.lcdui;

import android.view.MotionEvent;

interface TouchOverlay
  {
    public void paint( Graphics g);
    public boolean onTouchEvent( MotionEvent event);
  }
