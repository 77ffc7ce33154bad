/*
 * Carries no state or behaviour; it only has a public no-argument constructor.
 */
package com.my.ui;

/**
 * IM customisation advice, bound by class in MyApplication.
 */
public class AliChattingOperationCustomSample {
    public AliChattingOperationCustomSample() {
    }
}
