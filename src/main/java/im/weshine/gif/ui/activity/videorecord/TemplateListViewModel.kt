/*
 * Loads one page of templates for an id from the API, 50 at a time starting at the given offset.
 * It drops entries whose id is null or blank and publishes the outcome through resultLiveData by
 * way of subscribeToResource.
 */
package im.weshine.gif.ui.activity.videorecord

import androidx.lifecycle.ViewModel
import im.weshine.gif.bean.Page
import im.weshine.gif.bean.Resource
import im.weshine.gif.bean.Template
import im.weshine.gif.network.RetrofitClient
import im.weshine.gif.utils.ext.applySchedulers
import im.weshine.gif.utils.ext.toPage
import im.weshine.gif.utils.ext.subscribeToResource

class TemplateListViewModel : ViewModel(){
    private object TemplateIdFilter : io.reactivex.functions.Function<Page<Template>, Page<Template>> {

        // keeps only templates that carry an id
        override fun apply(page: Page<Template>): Page<Template> {
            // The page's list is replaced with the filtered copy, and the same page object is
            // passed on.
            page.data = page.data.filter { !it.id.isNullOrBlank() }.toMutableList()
            return page
        }
    }

    val resultLiveData = androidx.lifecycle.MutableLiveData<Resource<Page<Template>>>()

    fun loadTemplates(id: String, offset: Int) {
        // The page size is fixed at 50, so callers move to the next page by raising the offset.
        RetrofitClient.apiService.getTemplateList(id, offset, 50)
                .toPage()
                .map(TemplateIdFilter)
                .applySchedulers()
                .subscribeToResource(resultLiveData)
    }
}
