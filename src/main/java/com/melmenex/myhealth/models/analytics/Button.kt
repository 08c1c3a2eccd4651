/*
 * Lists the button identifiers used by analytics; the constants carry no fields, so only their
 * names and declaration order tell them apart.
 */
package com.melmenex.myhealth.models.analytics

enum class Button {
    Add,
    Back,
    Barcode,
    Cancel,
    CancelBarcodeScan,
    ChangePassword,
    Close,
    Connect,
    ContactSupport,
    Delete,
    DeleteItem,
    Disconnect,
    Done,
    Edit,
    EditGoal,
    EditPhoto,
    Favorites,
    History,
    Join,
    Meals,
    NewLook,
    Next,
    OldLook,
    OldLookConfirm,
    OpenMail,
    Previous,
    Reconnect,
    RemovePhoto,
    Resend,
    Return,
    Save,
    Search,
    SearchTab,
    SignIn,
    Share,
    Skip,
    Submit,
    Summary,
    Take
}
