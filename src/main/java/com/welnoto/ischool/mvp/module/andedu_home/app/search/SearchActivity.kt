/*
 * Shows a search screen over app items passed in through the intent. Each text change goes to
 * SearchPresenter, and the matches it returns are shown in a RecyclerView. Tapping a row opens its
 * URL through SchemeParserManager, and cancel hides the keyboard and closes the screen. Focus and
 * the keyboard are requested on every resume so typing can start at once.
 */
package com.welnoto.ischool.mvp.module.andedu_home.app.search

import android.os.Bundle
import android.widget.ImageView

import com.welnoto.ischool.R
import com.welnoto.ischool.activity.ActivityBase
import com.welnoto.ischool.common.WrapContentLinearLayoutManager
import com.welnoto.ischool.extension.hideSKB
import com.welnoto.ischool.extension.showSKB
import com.welnoto.ischool.model.NewMenuModel
import com.welnoto.ischool.mvp.base.adapter.CommonRecyclerAdapter
import com.welnoto.ischool.mvp.base.adapter.CommonRecyclerHolder
import com.welnoto.ischool.mvp.base.adapter.ListenerWithPosition
import com.welnoto.ischool.scheme.SchemeParserManager
import com.welnoto.ischool.util.GlideUtil
import com.welnoto.ischool.view.TitleView

import kotlinx.android.synthetic.main.activity_search.*
import org.jetbrains.anko.sdk27.coroutines.textChangedListener

class SearchActivity : ActivityBase(), SearchContract.View {
    /**
     * Built on first use, once the intent exists; the extra must be a non-null List or the cast
     * throws, and elements that are not NewMenuItem are dropped.
     */
    val presenter by lazy {
        val apps = intent.getSerializableExtra(EXTRA_APPS) as List<*>
        val items = mutableListOf<NewMenuModel.NewMenuItem>()
        apps.forEach {
            if (it is NewMenuModel.NewMenuItem)
                items.add(it)
        }
        SearchPresenter(this, items)
    }
    private val appsAdapter by lazy {
        AppAdapter()
    }

    override fun getContentViewLayoutID(): Int {
        return R.layout.activity_search
    }

    override fun init(savedInstanceState: Bundle?) {
        (title_view as TitleView).setTitle(R.string.search_app)
        cancel_button.setOnClickListener {
            search_bar.hideSKB()
            finish()
        }
        search_bar.textChangedListener {
            afterTextChanged {
                // An empty box gives an empty list rather than every app, because of how
                // SearchPresenter.filter treats an empty key.
                presenter.filter(it.toString())
            }
        }
        app_view.adapter = appsAdapter
        app_view.layoutManager = WrapContentLinearLayoutManager(this)
    }

    override fun onResume() {
        super.onResume()
        search_bar.requestFocus()
        search_bar.showSKB()
    }

    override fun updateApp(apps: List<NewMenuModel.NewMenuItem>) {
        appsAdapter.setData(apps)
    }

    companion object {
        const val EXTRA_APPS = "extra_apps"
    }

    inner class AppAdapter : CommonRecyclerAdapter<NewMenuModel.NewMenuItem>(this@SearchActivity, null, R.layout.layout_item_app) {
        override fun convert(holder: CommonRecyclerHolder?, item: NewMenuModel.NewMenuItem?) {
            // The base adapter passes nullable arguments; a row with a missing item or holder is
            // left unbound.
            if (item == null || holder == null) return

            GlideUtil.setRawImage(item.icon, holder.getView<ImageView>(R.id.icon))
            holder.setTextViewText(R.id.title, item.title)

            // The listener ignores its three arguments because the item is captured at bind time;
            // the click target is the row's root view.
            holder.setOnClickListener(ListenerWithPosition.OnClickWithPositionListener<CommonRecyclerHolder> { _, _, _ ->
                SchemeParserManager.showScheme(this@SearchActivity, item.url, null)
            }, R.id.root_view)
        }

    }


}
