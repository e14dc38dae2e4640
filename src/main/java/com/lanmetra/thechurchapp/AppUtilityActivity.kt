package com.lanmetra.thechurchapp

/**
 * The app-utility build's start screen: the main screen of the app key it is given.
 */
class AppUtilityActivity : MainActivity()
