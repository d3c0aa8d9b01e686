package com.pelneza;

/** All local audio: filter, folder sift, show all, record. */
public class RingdroidSelectActivity extends Local {
}
