/*
 * Displays a grid battle in a Swing panel, inside a maximized frame with two rows of controls. The
 * constructor loads every sprite into shared static tables, builds the control rows around this
 * panel and shows the frame. Callers register listeners on the slider, checkbox and buttons, and
 * read new-battle settings from the text fields. They push fresh state through update, which
 * recounts the teams and asks for a repaint. paint draws the tiles, then boulders, then each unit,
 * with an optional health bar, on fixed 35-pixel cells.
 */
package framework;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeListener;

@SuppressWarnings("serial")
final class BattleView extends JPanel
{

    /**
     * The constructor reads these static defaults only when it builds the team and obstacle
     * fields, so they must be assigned before a view is created.
     */
    static int defaultObstacles;
    static String defaultBlueTeam, defaultRedTeam;
    /**
     * Raw list whose elements update and paint cast to FighterInfo; any other element type fails
     * with ClassCastException.
     */
    private ArrayList units;
    /**
     * The constructor replaces this with the tile image's height, and paint steps by that value on
     * both axes.
     */
    private static int tileSize = 3;
    /**
     * These tables are static, so every instance shares them and each construction reloads all 72
     * sprites.
     */
    private static Image[][][] unitImages = new Image [9][4][2];
    private static Image boulderImage;
    private static Image tileImage;
    private JFrame frame;
    private JLabel redLabel = new JLabel("Red: 0"),
                   blueLabel = new JLabel("Blue: 0"),
                   speedLabel = new JLabel("SPEED");
    private JSlider speedSlider = new JSlider(0, 100);
    private JTextField rowsField, colsField, obstaclesField;
    private JButton replayButton = new JButton("Replay This Battle"),
                    newBattleButton = new JButton("Begin New Battle");
    private JTextField teamSizeField;
    /**
     * paint reads showHealthIndicators, but this class never sets it when the box is toggled; the
     * listener registered through addHealthListener must do that.
     */
    JCheckBox healthCheckBox = new JCheckBox("Show Health Indicators");
    boolean showHealthIndicators = false;
    JTextField redTeamField, blueTeamField;
    int rows, cols;
    private boolean[][] obstacles;
    private static final String directionNames[] = {"Up", "Right", "Down", "Left"};
    private final Color transparent = new Color(0, 0, 0, 0);
    private final String actionNames[] = {"Move", "Hit", "Still", "GetHit", "Block", "Miss", "Step", "Recoil", "Recover"};
    
    //Offsets for graphical rendering
    private final int[][] unitOffsetX = {{1,5,1,7},
                                         {0,2,1,-11},
                                         {2,5,2,7},
                                         {0,2,0,7},
                                         {1,6,2,7},
                                         {2,5,2,-2},
                                         {1,-10,1,22},
                                         {2,5,2,6},
                                         {2,8,3,7}};
    
    private final int[][] unitOffsetY = {{5,1,5,1},
                                         {-13,2,1,2},
                                         {5,1,5,1},
                                         {6,3,-1,3},
                                         {5,0,6,0},
                                         {-1,-1,3,-1},
                                         {20,1,-10,1},
                                         {2,2,3,2},
                                         {6,2,5,2}};

    //Color of the health bars
    private static final Color healthColor = new Color(0, 200, 0);

    BattleView (
    	ArrayList units,
        int rows,
        int cols,
        boolean[][] obstacles)
    {
        this.units = units;
        this.obstacles = obstacles;
        this.rows = rows;
        this.cols = cols;
        
        redTeamField = new JTextField (defaultRedTeam, 12);
        blueTeamField = new JTextField (defaultBlueTeam, 12);
        //Load images
        for (int a = 0; a < 9; a++) 
            for (int b = 0; b < 4; b++)
                for (int c = 0; c < 2; c++) {
                	// Names combine action, direction and team, e.g. state 1, direction 2, team 1
                	// gives "images/HitDownBlue.gif". The nested loop bounds must match
                	// actionNames, directionNames and the second team value.
                	String imageName = "images/" + (
                				actionNames[a] + directionNames[b]
                						+ (c == 0 ? "Red" : "Blue") + ".gif");
                    unitImages [a][b][c] = ImageLoader.loadImage(imageName);
                }
        // Tiles are assumed square, since only the height is taken as the repeat step.
        tileImage = ImageLoader.loadImage("images/tile.gif");
        tileSize = tileImage.getHeight(null);
        boulderImage = ImageLoader.loadImage("images/Boulder.gif");
        speedSlider.setValue(50);
        rowsField = new JTextField(rows + "", 3);
        colsField = new JTextField(cols + "", 3);
        obstaclesField = new JTextField(defaultObstacles + "", 3);
        // Integer division shows half the current unit count, e.g. 21 units gives "10".
        teamSizeField = new JTextField(units.size() / 2 + "", 3);

        frame = new JFrame("MEDIEVAL BATTLE");

        //Set up the frame's content panel
        JPanel panel = new JPanel();
        panel.setBackground(Color.WHITE);
        frame.setContentPane(panel);

        JPanel panel1 = new JPanel();
        JPanel panel2 = new JPanel();
        panel1.add(redLabel);
        panel1.add(Box.createHorizontalStrut(15));
        panel1.add(blueLabel);
        panel1.add(Box.createHorizontalStrut(30));
        panel1.add(speedLabel);
        panel1.add(speedSlider);
        panel1.add(Box.createHorizontalStrut(30));
        panel1.add(replayButton);
        panel1.add(Box.createHorizontalStrut(30));
        panel1.add(healthCheckBox);
        panel2.add(new JLabel("Red Team"));
        panel2.add(redTeamField);
        panel2.add(Box.createHorizontalStrut(5));
        panel2.add(new JLabel("Blue Team"));
        panel2.add(blueTeamField);
        panel2.add(Box.createHorizontalStrut(5));
        panel2.add(new JLabel("Rows"));
        panel2.add(rowsField);
        panel2.add(Box.createHorizontalStrut(5));
        panel2.add(new JLabel("Cols"));
        panel2.add(colsField);
        panel2.add(Box.createHorizontalStrut(5));
        panel2.add(new JLabel("Team Size"));
        panel2.add(teamSizeField);
        panel2.add(Box.createHorizontalStrut(5));
        panel2.add(new JLabel("Obstacles"));
        panel2.add(obstaclesField);
        panel2.add(Box.createHorizontalStrut(5));
        panel2.add(newBattleButton);

        panel.setLayout(new BorderLayout());
        panel.add(panel2, BorderLayout.NORTH);
        panel.add(panel1, BorderLayout.SOUTH);
        setBackground(Color.WHITE);
        // This panel fills the centre, with settings above and playback controls below.
        panel.add(this, BorderLayout.CENTER);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        // The maximized state is set before pack so the frame opens full-screen instead of at the
        // packed size.
        frame.setExtendedState(frame.getExtendedState() | JFrame.MAXIMIZED_BOTH);
        frame.pack();
        frame.setVisible(true);
    }

    final void addSpeedListener(ChangeListener listener) {
        speedSlider.addChangeListener(listener);
    }

    final void addHealthListener(ActionListener listener) {
        healthCheckBox.addActionListener(listener);
    }

    final void addReplayListener(ActionListener listener) {
        replayButton.addActionListener(listener);
    }

    final void addNewBattleListener(ActionListener listener) {
        newBattleButton.addActionListener(listener);
    }

    final int getSpeed() {
        return speedSlider.getValue();
    }

    final int getRows() {
        // Integer.valueOf throws NumberFormatException on empty or non-numeric text, and the
        // result is unboxed to int; the same holds for the next three getters.
        return Integer.valueOf(rowsField.getText());
    }

    final int getCols() {
        return Integer.valueOf(colsField.getText());
    }

    final int getTeamSize() {
        return Integer.valueOf(teamSizeField.getText());
    }

    final int getObstacleCount() {
        return Integer.valueOf(obstaclesField.getText());
    }

    @Override
    public final Dimension getPreferredSize() {
        // Each cell is 35 pixels square, so 10 rows by 20 cols asks for 700 by 350 pixels.
        return new Dimension(cols * 35, rows * 35);
    }

    /**
     * Both references are swapped before repaint, so the next paint sees the new list and map.
     * Every unit whose team is not RED_TEAM counts as Blue: 7 units with 3 red show "Blue: 4".
     */
    final void update(ArrayList units, boolean[][] obstacles) {
        this.obstacles = obstacles;
        this.units = units;
        int redCount = 0;
        for (Iterator iterator = units.iterator(); iterator.hasNext();) {
            FighterInfo unit = (FighterInfo)iterator.next();
            if (unit.team == BattleField.RED_TEAM)
                redCount++;
        }

        redLabel.setText("Red: " + redCount);
        blueLabel.setText("Blue: " + (units.size() - redCount));
        repaint();
    }

    @Override
    public final void paint(Graphics g) {
        // A local copy keeps one list for the whole paint, even if update swaps the field partway
        // through.
        ArrayList units = this.units;
        super.paint(g);
        // The frame is maximized, so the panel can be larger than the grid; the clip keeps tiles
        // from spilling past the last partial tile.
        g.setClip(0, 0, cols * 35, rows * 35);
        //Tile the background
        int width = cols * 35;
        int height = rows * 35;
        for (int y = 0; y < height; y += tileSize) {
            for (int x = 0; x < width; x += tileSize)
                g.drawImage(tileImage, x, y, null);
        }
        // The obstacle map is indexed [row][col], and each boulder is nudged 4 pixels right and 7
        // down inside its cell.
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++)
                if (obstacles[i][j])
                    g.drawImage(boulderImage, j * 35 + 4, i * 35 + 7, transparent, null);
        }
        for (Iterator iterator = units.iterator(); iterator.hasNext();) {
            FighterInfo unit = (FighterInfo)iterator.next();
            int x = unit.col * 35;
            int y = unit.row * 35;
            // Image and offset tables are indexed the same way: state 0..8 picks the action,
            // direction 0..3 the facing and team 0..1 the color. A value outside those ranges
            // throws ArrayIndexOutOfBoundsException mid-paint.
            g.drawImage(unitImages [unit.state][unit.direction][unit.team], x + unitOffsetX[unit.state][unit.direction], y + unitOffsetY[unit.state][unit.direction], transparent, null);
            // The bar is centred on pixel 17 of the cell, spans barLength pixels on each side and
            // is two lines thick along the cell's top edge; column 2 with barLength 10 draws from
            // x 77 to 97.
            g.setColor(healthColor);
            if (showHealthIndicators) {
                g.drawLine(x + 17 - unit.barLength, y, x + 17 + unit.barLength, y);
                g.drawLine(x + 17 - unit.barLength, y + 1, x + 17 + unit.barLength, y + 1);
            }
        }

    }

	/**
	 * Resizes the frame to the panel's preferred size, which follows the current rows and cols.
	 */
	final void packFrame() {
		frame.pack();		
	}

}
