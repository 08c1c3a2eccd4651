package com.melmenex.myhealth.models.courier

//  Process upload request
class ProcessUploadRequest (
    //  Individual Id
    var individualId: String,
)
