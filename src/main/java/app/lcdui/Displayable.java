/*
 * Base for anything shown on screen: it owns a GameView, created in the constructor, and routes
 * size queries, redraw requests and posted Runnables through that view. Commands are kept in a
 * plain list, and a Screen can be set as listener. The event and drawing hooks are empty or report
 * false, so subclasses override the ones they need.
 */
package app.lcdui;

import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import app.midp.activity.GameActivity;
import com.solsatra.android.util.ContextHolder;

public abstract class Displayable
{
    protected GameView view;

    public Screen listener;

    /**
     * Raw list of Command objects; removeCommand matches by Command.equals and removes only the
     * first equal entry.
     */
    public ArrayList commands = new ArrayList();

    /**
     * createView runs from the constructor, so an override in a subclass runs before that
     * subclass's own field initializers.
     */
    public Displayable()
    {
        createView();
    }

    public boolean handleKeyEvent(KeyEvent event)
    {
        return false;
    }

    public void onWindowFocusChanged(boolean hasWindowFocus)
    {
    }

    public void onScrollChanged(int p_x, int p_y)
    {

    }

    /**
     * Replaces the view made by the constructor; keep-screen-on is applied only here, so a
     * Displayable that keeps its constructor view never gets that flag.
     */
    public void setView(GameView gameView)
    {
        view = gameView;

        if (GameActivity.keepScreenOn)
            view.setKeepScreenOn(true);
    }

    public void addCommand(Command cmd)
    {
        commands.add(cmd);
    }

    public void setListener(Screen screen)
    {
        listener = screen;
    }

    public void removeCommand(Command cmd)
    {
        commands.remove( cmd);
    }

    /**
     * View.post queues r on the view's UI thread, which is how Display.callSerially reaches the
     * screen.
     */
    public void postRunnable(Runnable r)
    {
        view.post(r);
    }

    protected void sizeChanged(int width, int height)
    {
    }

    /**
     * Sizes come from the view, so they read 0 until Android has laid it out.
     */
    public int getHeight()
    {
        return view.getHeight();
    }

    public String getTitle()
    {
        return null;
    }

    public int getWidth()
    {
        return view.getWidth();
    }

    public void setTitle(String s)
    {
    }

    public Ticker getTicker()
    {
        return null;
    }

    public int getCanvasWidth()
    {
        return view.getWidth();
    }

    public int getCanvasHeight()
    {
        return view.getHeight();
    }

    public void setTicker(Ticker t)
    {
    }

    public View createView()
    {
        view = new GameView(ContextHolder.getContext(),this);
        return view;
    }

    public GameView getView()
    {
        return view;
    }

    public boolean isShown()
    {
        return false;
    }

    protected void onDraw(Canvas canvas)
    {

    }

    public boolean onTouchEvent(MotionEvent event)
    {
        return false;
    }

    public void postInvalidate()
    {
        view.postInvalidate();
    }
}
