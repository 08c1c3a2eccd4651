package com.melmenex.myhealth.models.surveys

/**
 * Interface implemented by partial answer attributes definitions
 */
interface SurveyAnswer
