/*
 * Lets the user arrange home-screen apps in a four-column grid with drag support and submit the
 * chosen list. The gid comes from the launching intent, and the presenter loads apps into the
 * adapter. When a save succeeds, the activity returns RESULT_OK and closes.
 */
package com.welnoto.ischool.mvp.module.andedu_home.home.edit

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import com.welnoto.ischool.R
import com.welnoto.ischool.activity.ActivityBase
import com.welnoto.ischool.model.NewMenuModel
import com.welnoto.ischool.mvp.module.andedu_home.home.edit.darg.ItemDragHelperCallback
import com.welnoto.ischool.util.ToastyUtil
import kotlinx.android.synthetic.main.activity_app_edit.*

class AppEditActivity : ActivityBase(), AppEditContract.View {

    companion object {
        const val EXTRA_GID = "extra_gid"
    }

    val presenter: AppEditPresenter by lazy {
        AppEditPresenter(this)
    }

    val gid: Long by lazy {
        // Falls back to 0 when the intent carries no EXTRA_GID.
        intent.getLongExtra(EXTRA_GID, 0)
    }

    // The adapter is given the same ItemTouchHelper instance that init attaches to the recycler.
    val adapter: AppAdapter by lazy {
        AppAdapter(this, helper)
    }

    val helper: ItemTouchHelper by lazy {
        ItemTouchHelper(ItemDragHelperCallback())
    }

    override fun getContentViewLayoutID(): Int {
        return R.layout.activity_app_edit
    }

    override fun init(savedInstanceState: Bundle?) {
        title_view.setTitle(R.string.app_edit)
        title_view.setLeftButtonAsFinish(this)
        title_view.setRightButtonText(resources.getString(R.string.complete))
        title_view.setRightButtonOnClickListener(View.OnClickListener {
            // Sends the adapter's current favorApps to the presenter; the screen stays open until
            // the save succeeds.
            presenter.editApps(adapter.favorApps)
        })
        // With four spans, four items of view type 1 share one row, while an item of any other
        // type takes the row alone.
        val layoutManager = GridLayoutManager(this, 4)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val type = adapter.getItemViewType(position)
                // view types 1 and 3 take a single column, everything else fills the row
                if (type == 1 || type == 3) {
                    return 1
                }
                return 4
            }
        }
        app_recycler.layoutManager = layoutManager
        helper.attachToRecyclerView(app_recycler)
        app_recycler.adapter = adapter
        // Loading starts only after the adapter is set on the recycler that will show the result.
        presenter.getApps(gid)
    }

    override fun editFinish() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun setApps(apps: List<NewMenuModel>) {
        adapter.setData(apps)
    }

    override fun showError(msg: String) {
        ToastyUtil.showError(msg)
    }

}
