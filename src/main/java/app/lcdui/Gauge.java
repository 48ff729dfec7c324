/*
 * A member-less class; it holds no state and adds no behaviour.
 */
package app.lcdui;

public class Gauge
{
}
