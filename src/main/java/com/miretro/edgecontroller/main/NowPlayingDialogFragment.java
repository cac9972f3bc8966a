/*
 * A full-screen dialog that shows the current track on one page of a ViewSwitcher and the play
 * queue on the other. It serves as the view for both NowPlayingPresenter and QueuePresenter. The
 * presenters push track text, art, seek state and queue contents through its setters, and read
 * user actions from the Observables it returns: seek, edit toggle, delete all, and row and delete
 * clicks. Both presenters are registered in onResume and unregistered in onPause, and every view
 * they touch is looked up in onCreateView. Volume key presses are forwarded to the host, which
 * onAttach requires to implement VolumeButtonPressListener.
 */
package com.miretro.edgecontroller.main;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.miretro.edgecontroller.R;
import com.miretro.edgecontroller.main.queue.QueueAdapter;
import com.miretro.edgecontroller.main.queue.QueuePresenter;
import com.miretro.edgecontroller.smoip.model.QueueItem;
import com.miretro.edgecontroller.smoip.model.QueueList;
import com.miretro.edgecontroller.utils.BlurTransformation;
import com.miretro.edgecontroller.utils.Utils;
import com.jakewharton.rxbinding3.view.RxView;
import com.squareup.picasso.Picasso;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.TimeUnit;

public class NowPlayingDialogFragment extends AppCompatDialogFragment implements Toolbar.OnMenuItemClickListener,
        NowPlayingPresenter.View, QueuePresenter.View {

    /**
     * Key under which newInstance stores the requested ViewType, which onCreate reads back.
     */
    private static final String INITIAL_VIEW = "initial_view";
    /**
     * Radius passed to BlurTransformation when the fallback background drawable is blurred.
     */
    private static final int BLUR_RADIUS = 10;
    /**
     * Alpha used for the fallback blur and for the seek bar thumb when seeking is allowed;
     * setSeekable uses 0 to hide the thumb.
     */
    private static final int FULL_ALPHA = 255;
    /**
     * Seconds without any touch on the queue list before scrollToNowPlaying may scroll the list
     * again.
     */
    private static final int SCROLL_DELAY = 3;

    /**
     * The order matches the ViewSwitcher children as onCreateView uses them: NOW_PLAYING is child
     * 0 and QUEUE is child 1.
     */
    public enum ViewType {
        NOW_PLAYING, QUEUE
    }

    private PlaybackControlsFragment playbackControlsFragment;
    private NowPlayingPresenter nowPlayingPresenter;
    /**
     * Emits the seek bar progress, in seconds, once when the user lifts the finger, and
     * onSeekToPosition returns it.
     */
    private PublishSubject<Integer> seekToPublishSubject = PublishSubject.create();
    private QueuePresenter queuePresenter;
    private QueueAdapter queueItemAdapter;
    private Toolbar toolbar;
    private TextView titleTextView;
    private TextView promptTextView;
    private TextView queueLengthTextview;
    private ViewSwitcher toggleViewGroup;
    private RecyclerView queueRecyclerView;
    private TextView trackTitle;
    private TextView trackArtist;
    private TextView trackAlbum;
    private TextView trackCodec;
    private TextView trackElapsedTime;
    private TextView trackTotalTime;
    private Group seekGroup;
    private SeekBar trackSeekBar;
    private LottieAnimationView thumbnail;
    private ImageView thumbnailBlur;
    private View emptyView;
    private ProgressBar loadingView;
    private VolumeButtonPressListener volumeButtonListener;
    /**
     * Emits the edit state that is requested, either from the edit button or as false when the
     * action mode ends; the state is applied only when toggleEditMode is called.
     */
    private PublishSubject<Boolean> editTogglePublishSubject = PublishSubject.create();
    private PublishSubject<Boolean> deleteAllPublishSubject = PublishSubject.create();
    /**
     * Mirrors the value last passed to toggleEditMode, so a click on the edit button asks for its
     * negation: false leads to a request for true.
     */
    private boolean editMode = false;
    private ImageButton editButton;
    /**
     * Holds the edit action mode while it is open; onDestroyActionMode sets it back to null.
     */
    private ActionMode actionMode;
    /**
     * Set on every touch of the queue list and cleared by the debounced subscription only after
     * SCROLL_DELAY seconds pass with no touches, so a list the user is browsing is not pulled back
     * to the playing row.
     */
    private boolean ignoreScrollToNowPlaying = false;
    /**
     * True between the start and the stop of a user drag, so that setPlayPosition does not move
     * the thumb under the finger.
     */
    private boolean seekBarTrackingTouch = false;

    /**
     * Stays NOW_PLAYING when the fragment has no arguments.
     */
    private ViewType initialView = ViewType.NOW_PLAYING;

    /**
     * The choice is stored in the arguments Bundle rather than a field, so it is still there when
     * the framework re-creates the fragment.
     */
    public static Fragment newInstance(ViewType initialView) {
        Fragment fragment = new NowPlayingDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(INITIAL_VIEW, initialView);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.AppTheme);

        // Arguments are null when the fragment is built with the constructor instead of
        // newInstance, and the default page is kept.
        if(getArguments() != null) {
            initialView = (ViewType) getArguments().getSerializable(INITIAL_VIEW);
        }

        // The controls fragment and both presenters are created once per fragment instance, so a
        // re-created view reuses them.
        playbackControlsFragment = new PlaybackControlsFragment();
        nowPlayingPresenter = new NowPlayingPresenter(getContext());
        queuePresenter = new QueuePresenter();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getDialog is available by this point; this sets the window's enter and exit animation to
        // the standard dialog one.
        getDialog().getWindow().getAttributes().windowAnimations = android.R.style.Animation_Dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_now_playing, container, false);

        toolbar = view.findViewById(R.id.now_playing_toolbar);
        toolbar.inflateMenu(R.menu.now_playing_menu);
        toolbar.setOnMenuItemClickListener(this);
        toolbar.setNavigationIcon(R.drawable.ic_close);
        toolbar.setContentInsetStartWithNavigation(0);
        toolbar.setNavigationOnClickListener(v -> dismiss());

        promptTextView = view.findViewById(R.id.now_playing_prompt_textview);
        titleTextView = view.findViewById(R.id.now_playing_toolbar_title_textview);
        titleTextView.setText(R.string.now_playing);
        toggleViewGroup = view.findViewById(R.id.now_playing_content_view_switcher);
        trackTitle = view.findViewById(R.id.now_playing_track_title_textview);
        trackArtist = view.findViewById(R.id.now_playing_track_artist_textview);
        trackAlbum = view.findViewById(R.id.now_playing_track_album_textview);
        trackCodec = view.findViewById(R.id.now_playing_track_codec_textview);
        trackElapsedTime = view.findViewById(R.id.now_playing_elapsed_time);
        trackTotalTime = view.findViewById(R.id.now_playing_total_time);
        trackSeekBar = view.findViewById(R.id.now_playing_track_seekbar);
        seekGroup = view.findViewById(R.id.now_playing_seek_group);

        // onProgressChanged updates the elapsed label for user drags and for setPlayPosition
        // alike, while only onStopTrackingTouch emits a seek. A drag from 10 to 95 therefore sends
        // the single value 95.
        trackSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                trackElapsedTime.setText(Utils.secondsToMinuteSecondsFormat(seekBar.getProgress()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seekBarTrackingTouch = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seekBarTrackingTouch = false;
                seekToPublishSubject.onNext(seekBar.getProgress());
            }
        });

        thumbnail = view.findViewById(R.id.now_playing_thumbnail);
        thumbnailBlur = view.findViewById(R.id.now_playing_thumbnail_blur);

        emptyView = view.findViewById(R.id.queue_empty_text);
        loadingView = view.findViewById(R.id.queue_loading_progress);
        queueLengthTextview = view.findViewById(R.id.queue_length_text);

        queueRecyclerView = view.findViewById(R.id.queue_recyclerview);
        queueRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        editButton = view.findViewById(R.id.queue_edit_mode_button);
        // The click sends the opposite of the current editMode and changes no state itself; the
        // touch stream below passes a predicate that returns false, so touches are not consumed
        // and the list still scrolls normally.
        RxView
                .clicks(editButton)
                        .subscribe(ignore -> editTogglePublishSubject.onNext(!editMode));

        // Suspend auto-scrolling to the playing item for a while after the user last touches the
        // list
        RxView
                .touches(queueRecyclerView, event -> false)
                .doOnNext(event -> ignoreScrollToNowPlaying = true)
                .debounce(SCROLL_DELAY, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribe(event -> ignoreScrollToNowPlaying = false);

        queueItemAdapter = new QueueAdapter();

        queueRecyclerView.setAdapter(queueItemAdapter);

        // Puts the playback controls into their container as a child fragment, so they share this
        // dialog's lifecycle.
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.now_playing_transport_controls_fragment, playbackControlsFragment)
                .commit();

        // Picks the page shown first, using the child indices that toggleQueue later flips
        // between.
        switch (initialView) {

            case QUEUE:
                toggleViewGroup.setDisplayedChild(1);
                break;
            case NOW_PLAYING:
                toggleViewGroup.setDisplayedChild(0);
                break;
            default:
                break;

        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // BACK returns false so that the dialog handles it in its default way. Only ACTION_DOWN of
        // volume up or down is offered to the host, and the host's return value decides whether
        // the key is consumed. Volume key releases and all other keys return false.
        getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return false;
            }

            boolean result = false;
            if (event.getAction() == KeyEvent.ACTION_DOWN &&
                    (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                            || keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
                if (volumeButtonListener != null)
                    result = volumeButtonListener.onKey(keyCode, event);
            }

            return result;
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The presenters are bound only while the fragment is resumed, and onPause unbinds them
        // again.
        nowPlayingPresenter.register(this);
        queuePresenter.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        nowPlayingPresenter.unregister();
        queuePresenter.unregister();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Fails fast at attach time if the host cannot receive volume keys, rather than later
        // inside the key listener.
        if(!(context instanceof VolumeButtonPressListener)) {
            throw new ClassCastException(context.toString() + " must implement VolumeButtonPressListener");
        }

        volumeButtonListener = (VolumeButtonPressListener) context;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Only the go-to-queue item is handled; any other item returns false so it goes on to
        // other handlers.
        switch (item.getItemId()) {
            case R.id.now_playing_go_to_queue:
                toggleQueue();
                return true;
            default:
                return false;
        }
    }

    /**
     * onPrepareActionMode returns false because the menu never changes after creation. Both Done
     * and any other closing of the mode reach onDestroyActionMode, which emits false so the
     * presenter can turn edit mode off.
     */
    private ActionMode.Callback editActionModeCallBack = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.queue_edit, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.queue_edit_done:
                    mode.finish();
                    return true;

                case R.id.queue_edit_delete_all:
                    deleteAllPublishSubject.onNext(true);
                    return true;
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            actionMode = null;
            editTogglePublishSubject.onNext(false);
        }
    };

    /**
     * A ViewSwitcher holds two children, so showNext switches between the now-playing page and the
     * queue page in either direction.
     */
    private void toggleQueue() {

        toggleViewGroup.showNext();

    }

    /**
     * Selection is what starts a marquee on a TextView whose ellipsize is set to marquee, so long
     * text then scrolls instead of staying cut off.
     */
    private void triggerScroll(TextView textView) {
        textView.setSelected(true);
    }

    @Override
    public void showLoading(boolean show) {
        loadingView.setVisibility(show
                ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showQueue(QueueList queueList) {
        // A null list, null items or an empty list all lead to the empty view and a cleared
        // adapter.
        if (queueList == null || queueList.items == null || queueList.items.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            queueItemAdapter.clear();
        } else {
            emptyView.setVisibility(View.GONE);
            queueItemAdapter.update(queueList.items);
        }
    }

    @Override
    public void toggleEditMode(Boolean editMode) {
        // Only entering edit mode opens the action mode here. Leaving it restores the edit button
        // and the adapter state.
        if (editMode) {
            actionMode = toolbar.startActionMode(editActionModeCallBack);
        }
        // INVISIBLE rather than GONE keeps the button's space in the layout while the action mode
        // is shown.
        editButton.setVisibility(editMode ? View.INVISIBLE : View.VISIBLE);
        this.editMode = editMode;

        queueItemAdapter.setEditMode(editMode);
    }

    @Override
    public Observable<QueueItem> onItemRowClicked() {
        return queueItemAdapter.getQueueItemSubject();
    }

    @Override
    public Observable<QueueItem> onItemDeleteClicked() {
        return queueItemAdapter.getQueueItemDeleteSubject();
    }

    @Override
    public Observable<Boolean> onEditModeToggle() {
        return editTogglePublishSubject;
    }

    @Override
    public Observable<Boolean> onDeleteAllClicked() {
        return deleteAllPublishSubject;
    }

    @Override
    public void highlightNowPlaying(int trackId) {
        queueItemAdapter.highlight(trackId);
    }

    @Override
    public void showQueueLength(int numItems) {
        queueLengthTextview.setText(getString(R.string.queue_length_items, numItems));
    }

    @Override
    public void scrollToNowPlaying(int position) {
        // Suppressed while the user has touched the list within the last SCROLL_DELAY seconds.
        if (!ignoreScrollToNowPlaying) {
            queueRecyclerView.smoothScrollToPosition(position);
        }
    }

    @Override
    public void addToQueue(QueueItem queueItem) {
        queueItemAdapter.add(queueItem);
    }

    @Override
    public void showEmpty() {
        emptyView.setVisibility(View.VISIBLE);
        queueItemAdapter.clear();
    }

    @Override
    public void clearQueue() {
        queueItemAdapter.clear();
    }

    @Override
    public void setPlayingFrom(String playingFrom) {
        titleTextView.setText(playingFrom);
        triggerScroll(titleTextView);
    }

    @Override
    public void setTitle(String title) {
        trackTitle.setText(title);
        triggerScroll(trackTitle);
    }

    @Override
    public void setArtist(String artist) {
        trackArtist.setText(artist);
        triggerScroll(trackArtist);
    }

    @Override
    public void setAlbum(String album) {
        trackAlbum.setText(album);
        triggerScroll(trackAlbum);
    }

    @Override
    public void setBitrateCodec(String bitrateCodec) {
        trackCodec.setText(bitrateCodec);
    }

    /**
     * The seek bar maximum is set in seconds, so progress is also in seconds: with a maximum of
     * 245, a progress of 120 is two minutes in.
     */
    @Override
    public void setTrackTotalTime(int seconds) {
        trackTotalTime.setText(Utils.secondsToMinuteSecondsFormat(seconds));
        trackSeekBar.setMax(seconds);
    }

    /**
     * The thumbnail shows the placeholder both while loading and on error. The blurred background
     * reuses the same url when there is one; otherwise it blurs the fallback drawable with the
     * explicit radius and alpha.
     */
    @Override
    public void setAlbumArt(String url, int placeholderResId) {
        Picasso.get()
                .load(url)
                .placeholder(placeholderResId)
                .error(placeholderResId)
                .fit()
                .centerInside()
                .into(thumbnail);
        if (url != null) {
            Picasso.get()
                    .load(url)
                    .transform(new BlurTransformation(getContext()))
                    .fit()
                    .into(thumbnailBlur);
        } else {
            Picasso.get()
                    .load(R.drawable.bg_tutorial)
                    .transform(new BlurTransformation(getContext(), BLUR_RADIUS, FULL_ALPHA))
                    .fit()
                    .into(thumbnailBlur);
        }
    }

    @Override
    public void setSourceArt(int sourceResId) {
        // A fixed source icon replaces any animation in the thumbnail, and the background returns
        // to the blurred fallback.
        thumbnail.setImageResource(sourceResId);

        Picasso.get()
                .load(R.drawable.bg_tutorial)
                .transform(new BlurTransformation(getContext(), BLUR_RADIUS, FULL_ALPHA))
                .fit()
                .into(thumbnailBlur);
    }

    @Override
    public void setInputArt(int rawResId) {
        Picasso.get()
                .load(R.drawable.bg_tutorial)
                .transform(new BlurTransformation(getContext(), BLUR_RADIUS, FULL_ALPHA))
                .fit()
                .into(thumbnailBlur);
        // Only loads the animation from the raw resource; setHasSignal decides whether it plays.
        thumbnail.setAnimation(rawResId);
    }

    @Override
    public void setHasSignal(boolean hasSignal) {
        if (hasSignal) {
            // With a signal the animation loops forever and starts only if it is not already
            // running, so repeated calls do not restart it; losing the signal pauses it at the
            // current frame.
            thumbnail.setRepeatCount(LottieDrawable.INFINITE);
            if (!thumbnail.isAnimating()) {
                thumbnail.playAnimation();
            }
        } else {
            thumbnail.pauseAnimation();
        }
    }

    @Override
    public void setSeekable(boolean seekable) {
        // The thumb drawable is mutated before its alpha is changed, so that the change does not
        // reach other drawables sharing the same state. The touch listener returns true when
        // seeking is not allowed, which consumes every touch and blocks dragging.
        if (seekable) {
            trackSeekBar.getThumb().mutate().setAlpha(FULL_ALPHA);
        } else {
            trackSeekBar.getThumb().mutate().setAlpha(0);
        }
        //noinspection AndroidLintClickableViewAccessibility
        trackSeekBar.setOnTouchListener((v, event) -> !seekable);
    }

    @Override
    public void setSeekVisible(boolean seekVisible) {
        // INVISIBLE keeps the seek row's space, so the layout does not shift when seeking appears
        // or disappears.
        seekGroup.setVisibility(seekVisible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void setPlayPosition(int seconds) {
        // Updates are dropped during a user drag. The animated setProgress overload is only
        // available from API 24 (N), so older devices jump straight to the position.
        if (!seekBarTrackingTouch) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                trackSeekBar.setProgress(seconds, true);
            } else {
                trackSeekBar.setProgress(seconds);
            }
            trackElapsedTime.setText(Utils.secondsToMinuteSecondsFormat(seconds));
        }
    }

    @Override
    public Observable<Integer> onSeekToPosition() {
        return seekToPublishSubject;
    }

    @Override
    public void showStandby(boolean inStandby) {
        // Leaving standby clears its title and prompt; the play state fetched next fills them
        // again.
        if (!inStandby) {
            titleTextView.setText(null);
            promptTextView.setText(null);
            return;
        }
        // Standby replaces the title and prompt and clears all track fields.
        titleTextView.setText(R.string.main_standby);
        promptTextView.setText(R.string.message_device_in_standby);
        // The same track fields that showPrompt(true) blanks.
        trackTitle.setText(null);
        trackArtist.setText(null);
        trackAlbum.setText(null);
        trackCodec.setText(null);
        seekGroup.setVisibility(View.INVISIBLE);
    }

    @Override
    public void setPromptText(String promptText) {
        promptTextView.setText(promptText);
    }

    @Override
    public void showPrompt(boolean showPrompt) {
        // Showing the prompt blanks every track field and hides the seek row. Hiding it only hides
        // the prompt and leaves the track text as it was.
        if (showPrompt) {
            trackTitle.setText(null);
            trackArtist.setText(null);
            trackAlbum.setText(null);
            trackCodec.setText(null);
            seekGroup.setVisibility(View.INVISIBLE);
        }
        promptTextView.setVisibility(showPrompt ? View.VISIBLE : View.INVISIBLE);
    }

}
