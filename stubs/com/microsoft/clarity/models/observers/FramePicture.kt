// Stand-in for part of the Clarity screen-recording SDK, written from what com.microsoft.clarity.e.r calls; not the SDK's code.
package com.microsoft.clarity.models.observers

class FramePicture(val screenMetadata: ScreenMetadata)

class ScreenMetadata(val name: String, val activityHashCode: Int)
