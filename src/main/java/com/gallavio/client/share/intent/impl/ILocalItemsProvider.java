package com.gallavio.client.share.intent.impl;

import io.reactivex.Single;

import java.util.List;

/**
 * Resolves the items of a share into files on the device.
 */
public interface ILocalItemsProvider {
    Single<List<ShareItemInfo>> get();
}
