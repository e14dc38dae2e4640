package com.lanmetra.thechurchapp

/**
 * The host of a React screen presented as a modal ("kitModal"); its theme in the manifest makes
 * it slide up over the screen below.
 */
class ReactModalFragmentHostActivity : NonRestoringFragmentHostActivity()
