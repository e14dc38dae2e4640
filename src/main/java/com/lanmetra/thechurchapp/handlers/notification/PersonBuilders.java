/*
 * Returns a new android.app.Person.Builder each call; that class needs API 28 or higher.
 */
package com.lanmetra.thechurchapp.handlers.notification;

import android.app.Person;

public abstract class PersonBuilders
{
    public static Person.Builder newPersonBuilder()
    {
        return new Person.Builder();
    }
}
