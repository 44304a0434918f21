/*
 * Shows clip suggestions in a floating accessibility overlay window placed near the text field
 * being edited in another app. View model updates arrive in onViewUpdate, which either removes the
 * window or sets the warning and paste button and then calls showSuggestion to fill, position and
 * attach it. Item, edit and paste clicks are forwarded to the view model. onInitView must run
 * first, since it sets the lateinit view, adapter, window manager and animator. Each
 * showSuggestion run is a coroutine job, and a newer term or a hide cancels one still running.
 */
package de.renbebex.clipboardactions.v2.modules.suggestions

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.RectF
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import de.renbebex.clipboardactions.R
import de.renbebex.clipboardactions.persistence.Clip
import de.renbebex.clipboardactions.v2.accessibilityServiceDependencyProvider
import de.renbebex.clipboardactions.v2.dpToPx
import de.renbebex.clipboardactions.v2.gone
import de.renbebex.clipboardactions.v2.launch
import de.renbebex.clipboardactions.v2.visible

import kotlin.math.abs

import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel

import org.bralatra.core.UiModule

class SuggestionUiModule(param: SuggestionsParams) :
  UiModule<SuggestionsUpdate, SuggestionViewModel, SuggestionsParams>(param) {

  private lateinit var adapter: SuggestionsAdapter
  /**
   * The coroutine of the latest showSuggestion call, kept so a newer update or a hide can cancel
   * it before it touches the window.
   */
  private var job: Job? = null

  /**
   * The inflated popup, which is also the view added to the window manager, so it is added once
   * and afterwards only moved with updateViewLayout.
   */
  private lateinit var currentView: AutoHideLayout
  private lateinit var wm: WindowManager
  /**
   * Fades alpha from 0 to 1 over 300 ms; it is started only when the view is newly added to the
   * window.
   */
  private lateinit var showAnimator: ValueAnimator


  override fun getViewModelClass(params: SuggestionsParams) = SuggestionViewModel::class.java

  /**
   * Builds the view model from the accessibility service's dependency provider, passing in its
   * repositories and preference helper.
   */
  override fun onCreateViewModel(params: SuggestionsParams): SuggestionViewModel {
    return accessibilityServiceDependencyProvider(context)
      .run {
        SuggestionViewModel(
          accessibilityRepository,
          clipboardRepository,
          preferenceHelper,
          systemRepository
        )
      }
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    // Inflated without attaching to the container, because the view is later added to the window
    // manager as its own overlay window.
    return inflater.inflate(R.layout.popup_layout, container, false)
  }

  override fun onInitView(view: View, savedInstanceState: Bundle?) {
    // The cast requires popup_layout's root to be an AutoHideLayout; any other root throws
    // ClassCastException here.
    currentView = view as AutoHideLayout


    adapter = SuggestionsAdapter(context, object : ItemInteractionListener {
      override fun onItemClick(clip: Clip) {
        viewModel.onItemClicked(clip)
      }
    })
    currentView.findViewById<MaxHeightRecycleView>(R.id.suggestionList).adapter = adapter
    currentView.findViewById<MaxHeightRecycleView>(R.id.suggestionList).layoutManager =
      LinearLayoutManager(context)


    wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

    showAnimator = ValueAnimator.ofFloat(0f, 1f)

    showAnimator.duration = 300
    showAnimator.addUpdateListener { currentView.alpha = it.animatedValue as Float }

    currentView.findViewById<TextView>(R.id.edit_button).setOnClickListener { viewModel.onEditClicked() }

    currentView.findViewById<TextView>(R.id.past_clipboard_button).setOnClickListener {
      viewModel.onPasteClicked()
    }
  }

  override fun onViewUpdate(viewUpdate: SuggestionsUpdate) {
    // Updates that arrive before onInitView has set currentView are dropped.
    if (!::currentView.isInitialized) return

    when (viewUpdate) {
      SuggestionsUpdate.NoSuggestion -> {
        hideSuggestion()
      }
      is SuggestionsUpdate.Suggestions -> {

        if (viewUpdate.warningMessage == null) {
          // gone() rather than hiding keeps the absent warning from taking space in the popup's
          // measured height.
          currentView.findViewById<TextView>(R.id.warning).gone()
        } else {
          currentView.findViewById<TextView>(R.id.warning).apply {
            visible()
            text = viewUpdate.warningMessage
          }
        }

        if (viewUpdate.showPasteButton) {
          currentView.findViewById<TextView>(R.id.past_clipboard_button).visible()
        } else {
          currentView.findViewById<TextView>(R.id.past_clipboard_button).gone()
        }

        showSuggestion(
          viewUpdate.replacementTerm,
          viewUpdate.position,
          viewUpdate.list,
          viewUpdate.windowHeight
        )
      }
    }
  }

  companion object {
    private val TAG = SuggestionUiModule::class.java.simpleName
  }

  private fun showSuggestion(
    word: TermExtractor.Term.Word,
    position: RectF,
    results: List<Clip>,
    windowHeight: Int
  ) {
    Log.d(TAG, "New word $word with results : ${results.size}")

    // Cancels a show still in progress so only the latest term positions the window.
    job?.takeIf { it.isActive }?.cancel("New term arrived")
    job = launch {
      adapter.setItems(results)

      currentView.visible()
      currentView.setBackgroundColor(Color.WHITE)
      currentView.alpha = 1f
      // A wrap-content accessibility overlay that never takes focus, lets touches outside it reach
      // the app below, and is told about outside touches through FLAG_WATCH_OUTSIDE_TOUCH.
      val params = WindowManager.LayoutParams(
        WindowManager.LayoutParams.WRAP_CONTENT,
        WindowManager.LayoutParams.WRAP_CONTENT,
        WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY,
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or
          WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
        PixelFormat.TRANSLUCENT
      )

      params.gravity = Gravity.TOP or Gravity.START
      // Aligns the popup with the field's left edge, shifted 6 dp further left.
      params.x = position.left.toInt() - dpToPx(6)

      val y = position.top.toInt()
      // Field height. Example: with top 800, bottom 860 and a popup 300 px tall, y = 800 - 60 -
      // 300 = 440. With top 200 the result is -160, which is not positive, so y falls back to 200.
      // measuredHeight may still describe the previous content at this point.
      val height = abs(position.top - position.bottom)

      // place the popup above the text if there is room, otherwise at the text's top
      params.y = (y - height - currentView.measuredHeight)
        .takeIf { it > 0 }
        ?.toInt()
        ?: y


      // Remembered so the pre-draw listener can tell whether the new items changed the popup's
      // height.
      val lastMeasuredHeight = currentView.measuredHeight

      params.title = "Clipboard Actions Suggestions Popup"
      currentView.setBackgroundColor(Color.TRANSPARENT)
      currentView.viewTreeObserver.addOnPreDrawListener(object :
        ViewTreeObserver.OnPreDrawListener {
        override fun onPreDraw(): Boolean {
          // The listener removes itself on the first frame. If the height changed after the new
          // items were measured, the popup is moved once, and returning false skips this frame so
          // the popup is not drawn at the old spot.
          currentView.viewTreeObserver.removeOnPreDrawListener(this)
          if (lastMeasuredHeight != currentView.measuredHeight) {
            params.y = (y - height - currentView.measuredHeight)
              .takeIf { it > 0 }
              ?.toInt()
              ?: y

            // The popup is moved only if it is still attached, because updateViewLayout throws for
            // a view the window manager does not hold.
            wm.takeIf { currentView.isAttachedToWindow }?.updateViewLayout(currentView, params)

            return false
          }
          return true
        }
      })

      currentView.postHide()

      try {
        // When the popup is already shown it is only moved, so the fade-in runs only on a fresh
        // add.
        if (currentView.isAttachedToWindow) {
          wm.updateViewLayout(currentView, params)
        } else {
          try {
            wm.addView(currentView, params)
            showAnimator.start()
          } catch (e: IllegalStateException) {
            // addView throws IllegalStateException when the view is already held by the window
            // manager, so the popup is moved instead.
            wm.updateViewLayout(currentView, params)
          }
        }
      } catch (e: WindowManager.BadTokenException) {
        // If the overlay window cannot be added, the error is logged and the app does not crash.
        Log.e(TAG, "couldn't attach suggestion window.", e)
      }
    }
  }

  private fun hideSuggestion() {
    // Cancels a pending show first, so it cannot re-add the window right after it is removed.
    job?.takeIf { it.isActive }?.cancel("Suggestion not needed anymore.")

    if (currentView.isAttachedToWindow) wm.removeView(currentView)
  }
}
