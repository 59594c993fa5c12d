package com.bravoria.adadapter;

/** Stand-in for the ad SDK's base ad: an ad served for a placement. */
public class Ad {
}
