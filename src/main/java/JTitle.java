import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Draw the username and some good graphics.
 */
public class JTitle extends JPanel {
    //
    // member variables
    //
    private String sTitle;

    JTitle(String s) {
        sTitle = s;
        setLayout(new BorderLayout());
        int sum = 0;
        // The icon is picked from the character sum of the name. sum % 13 + 1 gives 1..13, e.g.
        // "ab" = 97 + 98 = 195 and 195 % 13 = 0, so 1.png. The same name always gets the same
        // picture.
        for(int i=0;i<sTitle.length();i++) sum += sTitle.charAt(i);
        sum = sum%13+1;
        System.out.println(sum);
        add(new JLabel(new ImageIcon(Integer.toString(sum)+".png")), BorderLayout.EAST);
    }

    //
    // paintComponent() method draws the background
    //
    public void paintComponent(Graphics g) {
        int h;

        super.paintComponents(g);
        Graphics2D g2D = (Graphics2D) g;
        GradientPaint gp = new GradientPaint(20, 200, new Color(132, 193, 255),
                getWidth(), 200, Color.white, false);
        g2D.setPaint(gp); // set the gradient paint
        g2D.fillRect(0, 0, getWidth(), getHeight()); // fill the frame
        g.setFont(new Font("Verdana", Font.PLAIN, 18));
        g.setColor(Color.BLACK); // set enabled color
        h = getHeight(); // change actual y to center
        // The baseline sits at half height, so the text appears slightly above center.
        g.drawString(sTitle, 20, h / 2); // set the threads title
    }

    //
    // getPreferredSize() returns the preferred size
    //
    public Dimension getPreferredSize() {
        return new Dimension(300, 70);
    }
}
