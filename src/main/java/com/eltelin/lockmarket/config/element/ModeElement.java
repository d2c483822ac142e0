package com.eltelin.lockmarket.config.element;

import com.eltelin.lockmarket.config.LockerConfig;

import java.util.Map;

/**
 * The element of a mode indicator (ModeLayout): position, size and background as any element.
 */
public class ModeElement extends LockerConfig.BaseElement
{
    public ModeElement(Map<String, String> attrs)
    {
        super(attrs);
    }
}
