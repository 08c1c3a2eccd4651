/*
 * Assigns the given presenter to the presenter field of an InterviewDialog, passed here as
 * interviewState.
 */
package com.melmenex.myhealth.ui.interviews;


public final class InterviewDialog_MembersInjector {
  public static void injectInterviewState(InterviewDialog interviewState,
      InterviewPresenter presenter) {
    interviewState.presenter = presenter;
  }
}
