/*
 * Row view that receives one ArticleItem through setItem.
 */
package learning

import app.ui.list.ItemBinder

interface ArticleItemView : ItemBinder<ArticleItem>
