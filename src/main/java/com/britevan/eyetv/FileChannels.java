package com.britevan.eyetv;

/**
 * The channels of the current file device, as kept by Globals.set/getCurrentFileChannels.
 * Nothing reads members from it.
 */
public class FileChannels
{
}
