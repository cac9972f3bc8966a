/*
 * Kotlin helpers that build an Intent by applying a receiver lambda, then start an activity or
 * send a broadcast with it. Also adds Intent properties for its data URI and its text extra.
 */
package com.miretro.edgecontroller.utils

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri

fun Context.startActivity(f: Intent.() -> Unit) =
    startActivity(Intent().apply(f))

inline fun <reified T : Activity> Context.start(crossinline f: Intent.() -> Unit = {}) =
    startActivity {
        // The component is set before f runs, so f can add extras or replace the component.
        component = componentFor(T::class.java)
        f()
    }

fun Context.start(action: String, f: Intent.() -> Unit = {}) =
    startActivity {
        this.action = action
        f()
    }

fun Context.send(f: Intent.() -> Unit) = sendBroadcast(Intent().apply(f))

fun Context.send(action: String, f: Intent.() -> Unit = {}) =
    sendBroadcast(Intent(action).apply(f))

fun Context.send(action: String, permission: String, f: Intent.() -> Unit = {}) =
    sendBroadcast(Intent(action).apply(f), permission)

fun Context.componentFor(targetType: Class<*>): ComponentName =
    ComponentName(this, targetType)


inline var Intent.url: String?
    get() = dataString
    set(value) {
        // Stores the string parsed as a Uri, and the getter returns it as a string.
        data = Uri.parse(value)
    }

var Intent.text by ExtraProperty.string(Intent.EXTRA_TEXT)
