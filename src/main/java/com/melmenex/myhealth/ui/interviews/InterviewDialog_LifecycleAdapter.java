/*
 * Forwards lifecycle events from an observed owner to the wrapped InterviewDialog, calling
 * onActivityResume on ON_RESUME and onActivityPause on ON_PAUSE.
 */
package com.melmenex.myhealth.ui.interviews;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class InterviewDialog_LifecycleAdapter implements GeneratedAdapter {
  final InterviewDialog dialog;

  InterviewDialog_LifecycleAdapter(InterviewDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny,
      MethodCallsLogger logger) {
    boolean hasLogger = logger != null;
    // An onAny pass returns at once, so each call runs only on its event's own pass; other events
    // do nothing.
    if (onAny) {
      return;
    }
    if (event == Lifecycle.Event.ON_RESUME) {
      // With a logger, the call runs only if approveCall allows it; without one it always runs.
      if (!hasLogger || logger.approveCall("onActivityResume", 1)) {
        dialog.onActivityResume();
      }
      return;
    }
    if (event == Lifecycle.Event.ON_PAUSE) {
      if (!hasLogger || logger.approveCall("onActivityPause", 1)) {
        dialog.onActivityPause();
      }
      return;
    }
  }
}
