/*
 * A MediaController that tells an optional listener each time the controls are shown or hidden.
 */
package com.mirotor.telemundo.video;

import android.content.Context;
import android.widget.MediaController;

/**
 * Wraps the MediaController with some simple notification listener for when the control is displayed/hidden.
 */
public class TelemundoMediaController extends MediaController
{
  public static interface OnControllerDisplayListener
  {
    public void onShow();
    public void onHide();
  }

  public TelemundoMediaController(Context context)
  {
    super(context);
    // A null listener means no notifications are sent.
    this.displayListener = null;
  }

  public TelemundoMediaController(Context context, OnControllerDisplayListener onDisplay)
  {
    super(context);
    this.displayListener = onDisplay;
  }

  public void setOnControllerDisplayListener(OnControllerDisplayListener listener)
  {
    this.displayListener = listener;
  }
  
  @Override
  public void show(int timeout)
  {
    // The listener is called after the superclass call, so the controller's visibility has already
    // changed when it runs.
    super.show(timeout);
    if( displayListener != null )
    {
      displayListener.onShow();
    }
  }

  @Override
  public void hide()
  {
    super.hide();
    if( displayListener != null )
    {
      displayListener.onHide();
    }
  }
  
  private OnControllerDisplayListener displayListener;

}
