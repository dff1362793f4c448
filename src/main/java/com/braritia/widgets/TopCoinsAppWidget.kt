package com.braritia.widgets

/**
 * Action string for coin clicks; every comparison must use this value.
 */
const val COIN_CLICKED = "topCoins.COIN_CLICKED"
