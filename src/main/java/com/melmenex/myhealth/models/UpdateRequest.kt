/*
 * Holds the patch payload for an update request, plus extension helpers that append a typed patch
 * entry to a list only when the new value differs from the old one.
 */
package com.melmenex.myhealth.models

data class UpdateRequest(var data:JsonApiPatchData)

//region Patch implementation

//String
fun ArrayList<PatchModel>.addIfUpdated(oldValue: String?, newValue: String, path:String)
{
    /**
     * A null old value never equals a non-null new one, so a field with no previous value is
     * always added.
     */
    if(newValue != oldValue)
        this.add(PatchModelString(path = path, value = newValue))
}

//Boolean
fun ArrayList<PatchModel>.addIfUpdated(oldValue: Boolean?, newValue: Boolean, path:String)
{
    if(newValue != oldValue)
        this.add(PatchModelBoolean(path = path, value = newValue))
}

//Integer
fun ArrayList<PatchModel>.addIfUpdated(oldValue: Int?, newValue: Int, path:String)
{
    if(newValue != oldValue || oldValue == null)
        this.add(PatchModelInt(path = path, value = newValue))
}
//endregion
