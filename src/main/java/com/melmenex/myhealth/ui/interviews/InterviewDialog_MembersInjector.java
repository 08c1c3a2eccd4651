package com.melmenex.myhealth.ui.interviews;

import injector.MembersInjector;

public final class InterviewDialog_MembersInjector implements MembersInjector<InterviewDialog> {
  public static void injectInterviewState(InterviewDialog interviewState,
      InterviewPresenter presenter) {
    // This writes the field directly, so presenter must stay non-private.
    interviewState.presenter = presenter;
  }
}
