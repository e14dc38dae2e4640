package com.lanmetra.thechurchapp.media

import com.lanmetra.thechurchapp.FragmentHostActivity

/**
 * Hosts the downloads screen (the MediaDownloadsFragment of a MediaDownloadsHandler).
 */
class MediaDownloadsActivity : FragmentHostActivity()
