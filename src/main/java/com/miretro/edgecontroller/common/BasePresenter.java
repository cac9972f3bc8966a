package com.miretro.edgecontroller.common;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Holds a view between register and unregister, and the subscriptions made for it. Screens
 * register the same presenter again at every resume, so unregister clears the subscriptions and
 * leaves the presenter usable.
 */
public class BasePresenter<V extends BasePresenterView> {
    private final CompositeDisposable disposables = new CompositeDisposable();
    private V view;

    public void register(V view) {
        this.view = view;
    }

    public void unregister() {
        disposables.clear();
        view = null;
    }

    protected V getView() {
        return view;
    }

    protected void addToUnsubscribe(Disposable disposable) {
        disposables.add(disposable);
    }
}
