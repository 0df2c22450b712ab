package com.rscja.deviceapi;

/** @noinspection all*/
public final class ReaderBootLoader$$ExternalSyntheticBackport0 {}
