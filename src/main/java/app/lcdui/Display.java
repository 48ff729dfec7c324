/*
 * Tracks which Displayable is on screen for the whole process and forwards work to the Android UI
 * thread. One shared instance is bound to the latest GameActivity passed to getInstance;
 * setCurrent records the new Displayable in a static field and posts a CurrentDisplayTask that
 * swaps the activity's content view. callSerially either posts a Runnable to the current
 * Displayable's view or, while serialReady is false, parks it in pendingRunnable.
 */
package app.lcdui;

import android.os.Vibrator;
import android.util.Log;

import app.midp.activity.GameActivity;
import com.solsatra.android.util.ContextHolder;

public class Display
  {
      public static boolean serialReady = false;

      /**
       * Holds one Runnable only: a second callSerially before serialReady is set replaces the
       * first.
       */
      public static Runnable pendingRunnable = null;
      static Displayable current = null;
      GameActivity activity;
      
      private static Display instance = null;
      
      private static Vibrator vibrator;
      
      /**
       * Each call rebinds the shared instance to the given activity, so later UI work goes to the
       * most recent caller's activity.
       */
      public static Display getInstance(GameActivity a)
      {
          if(instance == null)
              instance = new Display();
          
          instance.activity = a; 
          
          return instance;
      }
      
      /**
       * A null argument keeps the current Displayable and posts nothing, but the options menu is
       * still closed when a Displayable was already current.
       */
      public void setCurrent( Displayable p_current)
      {
        Displayable old = current;
          if(p_current != null)
          {
            current = p_current;

            activity.runOnUiThread(new CurrentDisplayTask(this));
          }

          if(old != null)
          {
              GameActivity ctx = (GameActivity)ContextHolder.getContext();
            ctx.closeOptionsMenu();
          }
      }

      public void callSerially(Runnable r)
      {
        if (serialReady)
        {
          if (current != null)
            current.postRunnable(r);
          else
            Log.e("Display", "Error! Calling callserially before setCurrent or with current displayable=null");
        }
        else
          pendingRunnable = r;
      }

      public boolean vibrate(int msec)
      {
          if (vibrator == null)
          {
            // The system vibrator is fetched on first use and reused afterwards.
            vibrator = ((Vibrator)ContextHolder.getContext().getSystemService("vibrator"));
          }

          vibrator.vibrate(msec);        
          return true;
      }

      public boolean isVibrationSupported(int msec)
      {
          return false;
      }

      public Displayable
      getCurrent()
      {
        return current;
      }
  }
