// Stand-in written for this project: replaces the VK SDK's photo list (photos.get items).
package com.vk.sdk.api.model;

public class VKPhotoArray extends VKList<VKApiPhoto> {
}
