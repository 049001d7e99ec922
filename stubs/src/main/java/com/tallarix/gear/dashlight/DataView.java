/* Stand-in for the host program: the Swing base of a param's view on a panel. */
package com.tallarix.gear.dashlight;

import javax.swing.JPanel;

public abstract class DataView extends JPanel {}
