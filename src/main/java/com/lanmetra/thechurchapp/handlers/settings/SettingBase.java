/*
 * Empty abstract base type that declares no members.
 */
package com.lanmetra.thechurchapp.handlers.settings;

abstract public class SettingBase
{
}
