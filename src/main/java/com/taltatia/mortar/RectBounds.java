/*
 * Four mutable edges, left, top, right and bottom, each zero until set.
 */
package com.taltatia.mortar;

class RectBounds
{
	public int m_left = 0;
	public int m_top = 0;
	public int m_right = 0;
	public int m_bottom = 0;
}
