/*
 * Starts the SPI client on the Swing event thread by building a window around one reports panel
 * and showing it. It then calls the panel's selection hook once and its timer hook every five
 * seconds. The service URLs come from system properties, with local defaults.
 */
package art.client.SPI;

import art.client.SPI.management.reports.SPIManagementReportsPanel;
import art.library.gui.flat.FlatWindow;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * The SPI client's main window, and the program's start.
 */
public class WindowSPI extends FlatWindow
{
	public static String configurationService = System.getProperty("spi.configuration", "http://localhost:8080/configuration");
	public static String reportService = System.getProperty("spi.report", "http://localhost:8080/report");

	public static void main(String[] args)
	{
		SwingUtilities.invokeLater(() ->
		{
			WindowSPI window = new WindowSPI();
			SPIManagementReportsPanel panel = new SPIManagementReportsPanel();

			window.setTitle("SPI");
			window.setDefaultCloseOperation(EXIT_ON_CLOSE);
			window.add(panel);
			window.setSize(1200, 700);
			window.setLocationRelativeTo(null);
			window.setVisible(true);
			panel.selection();

			Timer timer = new Timer(5000, event -> panel.timer());
			// A zero initial delay makes the first timer call run at once rather than after five
			// seconds.
			timer.setInitialDelay(0);
			timer.start();
		});
	}
}
