package com.google.firebase.components;

import android.support.annotation.au;

import java.util.List;

@au
interface e<T> {
    List<String> a(T value);
}
