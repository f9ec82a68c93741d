package im.weshine.gif.ui.activity.videorecord

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProviders
import im.weshine.gif.bean.Resource
import im.weshine.gif.bean.Template
import im.weshine.gif.utils.ext.observeSuccess
import im.weshine.gif.utils.ext.observeValue

/**
 * Picks the template to record on: the first category's templates; a pick loads it (archive,
 * sticker and music) and closes the picker. Leaving the picker leaves the recorder.
 */
class TemplateSelectorDialog : DialogFragment() {
    private val templates = mutableListOf<Template>()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val recorderModel = ViewModelProviders.of(requireActivity()).get(VideoRecorderViewModel::class.java)
        val listModel = ViewModelProviders.of(this).get(TemplateListViewModel::class.java)
        val dialog = AlertDialog.Builder(requireContext())
                .setTitle("选择模板")
                .setItems(arrayOf<CharSequence>()) { _, _ -> }
                .setNegativeButton("取消") { _, _ -> requireActivity().finish() }
                .create()
        recorderModel.categoriesLiveData.observeSuccess(this) { categories ->
            categories.firstOrNull()?.let { listModel.loadTemplates(it.id, 0) }
        }
        listModel.resultLiveData.observeSuccess(this) { page ->
            templates.clear()
            templates.addAll(page.data)
            val list = dialog.listView
            list.adapter = android.widget.ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, templates.map { it.id })
            list.setOnItemClickListener { _, _, position, _ -> recorderModel.loadTemplate(templates[position]) }
        }
        recorderModel.selectedTemplateLiveData.observeValue(this) {
            if (it.status == Resource.State.SUCCESS && it.data != null) dismissAllowingStateLoss()
        }
        recorderModel.loadTemplateCategories()
        return dialog
    }

    companion object {
        const val TAG = "TemplateSelectorDialog"
        private const val KEY_REFS = "refs"

        @JvmStatic
        fun newInstance(refs: String) = TemplateSelectorDialog().apply {
            arguments = Bundle().apply { putString(KEY_REFS, refs) }
        }
    }
}
