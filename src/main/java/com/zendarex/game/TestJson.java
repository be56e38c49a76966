/*
 * Plain data holder with public string, int, boolean and list fields.
 */
package com.zendarex.game;

import java.util.List;

public class TestJson {
    public String m_TestString;
    public int m_TestInt;
    public boolean m_TestBool;
    public List<String> m_TestLst;
}
