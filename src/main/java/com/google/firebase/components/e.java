/*
 * Interface whose retrieve method maps a value to a list of strings.
 */
package com.google.firebase.components;

import android.support.annotation.VisibleForTesting;

import java.util.List;

@VisibleForTesting
interface e<T> {
    List<String> retrieve(T value);
}
