/*
 * Six named subclasses that add nothing to ChannelInit, so they all run its chain unchanged; only
 * their class names tell them apart.
 */
package com.solrefen.cqcx.about_cocos.pager.initialize

/** The channel builds that ConfigContext names; each runs the channel start-up chain. */
internal class KsInit : ChannelInit()

internal class CustomInit : ChannelInit()

internal class YyblInit : ChannelInit()

internal class BaiduInit : ChannelInit()

internal class VivoInit : ChannelInit()

internal class OppoInit : ChannelInit()
