/*
 * Row contract the presenter uses to bind one HelpDoc into a list item.
 */
package helpcenter

import com.melmenex.myhealth.models.showboat.HelpDoc
import app.ui.list.ItemBinder

interface HelpDocItemView : ItemBinder<HelpDoc>
