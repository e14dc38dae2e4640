package com.lanmetra.thechurchapp.handlers.notes;

import com.lanmetra.thechurchapp.handlers.common.ContentHandler;

/**
 * The content of a note ("type": "content", a handler name with "note").
 */
public class NoteContentHandler extends ContentHandler {
}
