package com.lanmetra.thechurchapp.api;

import com.lanmetra.thechurchapp.handlers.common.ActionHandler;

/**
 * Parses a feed that is not JSON (XML) into the handler that loaded it.
 */
public interface Parser {
    /**
     * A thrown exception means the content couldn't be parsed; the caller deals with it.
     */
    void parse(String content, ActionHandler handler) throws Exception;
}
