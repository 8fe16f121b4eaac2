/*
 * Builds the pages of a ViewPager slider from a list of items. Each position becomes either an
 * image page that opens its item when tapped, or an ad page that shows a loading animation and
 * then a native ad. The host activity's lifecycle drives the adapter: pause and resume toggle a
 * flag that the timer task reads, and destroy releases the native ad and stops the timer. In this
 * file the timer is started only from the ad's loaded callback; it then moves to the next page
 * every ten seconds, and wrapAround decides whether the last page returns to page 0.
 * attachViewPager must run first, because scrolling and advanceFromAd read the viewPager field.
 */
package com.calrovan.project.adapter;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.appblockgames.buildings.autobuilder.mcpe.R;
import com.bumptech.glide.Glide;
import com.calrovan.project.ads.abs.AbstractNative;
import com.calrovan.project.ads.admob.AdMobManager;
import com.calrovan.project.ads.admob.AdMobNativePromo;
import com.calrovan.project.util.network.NetworkManager;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.HostActivity;
import unnamed.ImageLoader;
import unnamed.SliderItem;
import unnamed.StringUtils;

public class ItemViewPagerAdapter extends PagerAdapter implements LifecycleObserver {
    public static final String logTag = "ItemViewPagerAdapter";
    /**
     * Static, so it is shared by every adapter instance; loadAd compares it with reloadIntervalMs,
     * and its starting value of 0 lets the first request through.
     */
    public static long lastShownTime = 0;
    public final List<SliderItem> items;
    public Timer timer;
    public TimerTask timerTask;
    public Handler handler;
    public Runnable scrollRunnable;
    public ViewPager viewPager;
    public FrameLayout adRootView;
    public AbstractNative nativeAd;
    /**
     * Set true by image pages and false when an ad page is built, then set true again by the ad's
     * load or failure callback; while false, scrollToNextPage stays on the last page.
     */
    public boolean wrapAround = true;
    /**
     * Written by the lifecycle callbacks and read on the Timer thread before each scroll is
     * posted.
     */
    public boolean paused;
    /**
     * Incremented by each loadAd call and reset to 0 by onAdReloaded.
     */
    public int adRequestCount = 0;
    /**
     * Minimum gap between reloads; at 0, a reload is allowed whenever any time at all has passed
     * since lastShownTime.
     */
    public long reloadIntervalMs = 0;
    /**
     * Cleared at the start of every loadAd and set by onAdFailed; advanceFromAd reads it to skip
     * the ad page.
     */
    public boolean adFailed = false;

    /**
     * The list is kept by reference, so getCount follows its current size; per the PagerAdapter
     * contract, changes to it need notifyDataSetChanged.
     */
    public ItemViewPagerAdapter(List<SliderItem> items, HostActivity appCompatActivity) {
        appCompatActivity.getLifecycle().addObserver(this); // Ідентифікація подій життєвого циклу
        this.items = items;
    }

    private void onItemClick(int position, ViewGroup container, View view) {
        // The position is the one captured when the page was instantiated.
        items.get(position).open(container.getContext());
    }

    /**
     * With 5 items, page 2 moves to 3, and page 4 moves to 0 only if wrapAround is true; otherwise
     * it stays on 4. Both moves are animated.
     */
    private void scrollToNextPage() {
        int currentItem = viewPager.getCurrentItem();
        if (currentItem == items.size() - 1) {
            // У разі досягнення кінця списку, переходимо на початок
            if (wrapAround) {
                viewPager.setCurrentItem(0, true);
            }
        } else {
            // В іншому випадку, переходимо на наступну сторінку
            viewPager.setCurrentItem(currentItem + 1, true);
        }
    }

    private void onAdReloaded() {
        // Success callback passed to reloadAd; the stored time starts the next reloadIntervalMs
        // window.
        lastShownTime = System.currentTimeMillis(); // Оновлюємо час останнього показу
        showAdRoot();
        adRequestCount = 0; // Скидаємо лічильник запитів
    }

    private void onAdFailed() {
        // The loading view is not hidden here; advanceFromAd moves off the ad page on the next
        // scroll event instead.
        wrapAround = true; // встановлюємо нормальний скрол слайдера
        adFailed = true; // Помічаємо, що реклама не завантажилася
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The casts assume image layouts have a ConstraintLayout root and ad layouts a
        // LinearLayout root; any other root type would throw ClassCastException.
        if (!items.get(position).isAd()) {
            container.removeView((ConstraintLayout) object);
        } else {
            container.removeView((LinearLayout) object);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page is keyed by the root view that instantiateItem returned.
        return view == object;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final boolean isAd = items.get(position).isAd();
        final LayoutInflater layoutInflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View itemView;
        if (!isAd) {
            // The flag follows whichever page was instantiated most recently, and the ViewPager
            // also instantiates neighbouring pages ahead of display.
            wrapAround = true;
            itemView = layoutInflater.inflate(R.layout.image_view_slider_layout, container, false);
            final AppCompatImageView imageView = itemView.findViewById(R.id.imageViewItem);
            // Only the first entry returned by splitLinks is loaded into the page.
            ImageLoader.loadImage(imageView.getContext(), StringUtils.splitLinks(items.get(position).getImageUrls())[0], imageView);
            itemView.setOnClickListener(view -> onItemClick(position, container, view));
        } else {
            wrapAround = false;
            itemView = layoutInflater.inflate(R.layout.ad_view_slider_layout, container, false);
            final ImageView imageView = itemView.findViewById(R.id.loadingView);
            // The GIF from the app assets stays visible until adLoaded hides it.
            Glide.with(itemView.getContext())
                    .load("file:///android_asset/icons/loading_animation_clocks.gif")
                    .into(imageView);
            imageView.setVisibility(View.VISIBLE);
            // adRootView and nativeAd are single fields, so a later ad page replaces them; only
            // the latest is shown and cleaned.
            adRootView = itemView.findViewById(R.id.rootNative);
            // If AdMob is disabled, the ad page keeps only the loading animation, and this file
            // never starts the timer.
            if (AdMobManager.getInstance().isAdMobEnabled()) {
                nativeAd = AbstractNative.getInstancePromo("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
                nativeAd.addNativeAdvanceView(adRootView, new AdMobNativePromo.INativeAdEvent() {
                    @Override
                    public void adLoaded() {
                        // Реклама загружена, разрешаем обычную прокрутку
                        wrapAround = true;
                        imageView.setVisibility(View.GONE);
                        // Stop и перезапуск таймера слайд-шоу зображення
                        stopTimer();
                        startTimer();
                    }

                    @Override
                    public void adEnd() {
                    }

                    @Override
                    public void adStart() {
                    }
                });
                // The listener is attached before the request, so the load callback reaches this
                // page.
                loadAd();
            }
        }
        // The ViewPager contract requires adding the page to the container and returning the same
        // object.
        container.addView(itemView);
        return itemView;
    }

    /**
     * Leaves an ad page when the last request failed or no network is available. It stays only when
     * online with no failure recorded. From the last page it goes to page 0.
     */
    public void advanceFromAd() {
        // логика перехода с рекламы
        if (items.get(viewPager.getCurrentItem()).isAd() && (adFailed || !NetworkManager.isConnected(viewPager.getContext()))) {
            // Переходимо до наступного елемента, пропускаючи рекламу
            viewPager.setCurrentItem((viewPager.getCurrentItem() == items.size() - 1) ? 0 : viewPager.getCurrentItem() + 1);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        Log.d(logTag, "onPause");
        // nativeAd is null when no ad page was built or AdMob was disabled.
        if (nativeAd != null) {
            nativeAd.clean();
        }
        // Остановить таймер и удалить обработчик
        stopTimer();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        Log.d(logTag, "onPause");
        // Приостановить автопрокрутку
        paused = true;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        Log.d(logTag, "onResume");
        paused = false;
    }

    public void stopTimer() {
        Log.d(logTag, "onStopTimer");
        // Nulling handler makes a tick that is already running post nothing, because the task
        // checks its local copy of handler.
        if (handler != null && scrollRunnable != null) {
            handler.removeCallbacks(scrollRunnable);
            handler = null;
            scrollRunnable = null;
        }
        // Остановить таймер
        if (timer != null) {
            // Canceling the Timer stops future runs; the task is canceled too, so it cannot be
            // scheduled again.
            timer.cancel();
            timer = null;
        }
        // Отменить задачу таймера
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    public void startTimer() {
        // Установить новый Handler and Runnable
        handler = new Handler();
        scrollRunnable = this::scrollToNextPage;
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // The field is copied to a local, so a concurrent stopTimer cannot null it between
                // the check and the post.
                Handler current = handler;
                if (!paused) {
                    if (current != null) {
                        current.post(scrollRunnable);
                    }
                }
            }
        };
        timer = new Timer();
        // The first tick comes after 10000 ms, then one every 10000 ms.
        timer.schedule(timerTask, 10 * 1000, 10 * 1000);
    }

    public void attachViewPager(final ViewPager viewPager) {
        this.viewPager = viewPager;
        this.viewPager.setAdapter(this);
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // This runs on every scroll callback, so it fires many times during one swipe; it
                // changes the page only when the current page is an ad that failed or the device
                // is offline.
                advanceFromAd();
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    public final void showAdRoot() {
        if (adRootView != null) {
            adRootView.setVisibility(View.VISIBLE);
        }
    }


    public void loadAd() {
        adRequestCount++;
        // Both the counter and the flag change even when the time check below blocks the request.
        adFailed = false; // Скидаємо флажок помилки
        // Проверяем, достаточно ли времени прошло с последней загрузки
        if (System.currentTimeMillis() - lastShownTime > reloadIntervalMs) {
            // No new request is made while the native ad reports that it is waiting.
            if (!nativeAd.isWait()) {
                nativeAd.reloadAd(this::onAdReloaded, this::onAdFailed);
            }
        }
    }
}
