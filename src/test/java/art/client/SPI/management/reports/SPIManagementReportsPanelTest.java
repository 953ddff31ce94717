/*
 * Starts one SPIServer, stores segments 101 to 103 and customer 7, launches WindowSPI.main and
 * finds the window once it shows. The report list panel and the report form are then taken from
 * the window by type, and their private fields by reflection. All Swing reads and writes run on
 * the event thread. until polls a condition there every 100 ms for up to 15 s, which is how the
 * tests wait for the window's reloads, dialogs and toasts. The window and server are shared by all
 * tests, so each test works with report names of its own.
 */
package art.client.SPI.management.reports;

import static org.junit.jupiter.api.Assertions.*;

import art.client.SPI.WindowSPI;
import art.client.SPI.invokes.InvokesSPI;
import art.client.SPI.invokes.InvokesSPIReports;
import art.client.SPI.invokes.InvokesSPIReports.FORMAT;
import art.client.SPI.invokes.InvokesSPIReports.PERIOD;
import art.client.SPI.invokes.InvokesSPIReports.REPORT_TYPE;
import art.client.utils.ArticSwingUtils;
import art.library.gui.flat.FlatButton;
import art.library.gui.flat.FlatSplitPane;
import art.library.gui.flat.combobox.FlatComboBox;
import art.library.gui.flat.table.FlatTableVerticalFilter;
import art.library.model.report.ReportStatus;
import art.library.model.transactions.gmao.spi.payments.Customer;
import art.library.model.transactions.gmao.spi.traffic.Segment;
import art.stubs.SPIServer;
import com.sun.net.httpserver.HttpServer;

import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The two report screens inside the window WindowSPI.main shows, against the SPI server stand-in; the
 * window's own timer does the reloads.
 */
class SPIManagementReportsPanelTest
{
	/**
	 * 24 × 60 × 60 × 1000 ms.
	 */
	private static final long DAY = 86_400_000L;

	/**
	 * JUnit creates this directory once for the class, and the saved files are written into it.
	 */
	@TempDir
	static Path folder;

	private static HttpServer server;
	private static WindowSPI window;
	private static SPIManagementReportsPanel panel;
	private static SPIManagementReportsPanelReport form;

	@BeforeAll
	static void start() throws Exception
	{
		server = SPIServer.start(0);
		WindowSPI.configurationService = "http://localhost:" + server.getAddress().getPort() + "/configuration";
		WindowSPI.reportService = "http://localhost:" + server.getAddress().getPort() + "/report";
		// These give the form's segment table rows to select and its customer list an entry, which
		// createReportSendsWhatTheFormSays checks.
		for (int number : new int[] { 101, 102, 103 })
		{
			Segment segment = new Segment();
			segment.number = number;
			InvokesSPI.setSegment(segment);
		}
		Customer customer = new Customer();
		customer.identifier = 7;
		customer.name = "Transportes Galicia";
		InvokesSPI.setCustomer(customer);

		WindowSPI.main(new String[0]);
		// main may return before the window shows, so the windows are polled until a showing
		// WindowSPI is found.
		window = until(() -> Stream.of(Window.getWindows()).filter(shown -> shown instanceof WindowSPI && shown.isShowing())
				.map(WindowSPI.class::cast).findFirst().orElse(null));
		// Each takes the first component of that type in a depth-first walk of the window.
		panel = component(window, SPIManagementReportsPanel.class);
		form = component(window, SPIManagementReportsPanelReport.class);
	}

	@AfterAll
	static void stop() throws Exception
	{
		// Disposed on the event thread, before the server stops.
		SwingUtilities.invokeAndWait(window::dispose);
		server.stop(0);
	}

	@Test
	void pendingReportsFollowTheServerOnEachReload() throws Exception
	{
		FlatSplitPane split = component(panel, FlatSplitPane.class);
		// The divider should sit at about 70% of the width, within 2 percentage points.
		assertEquals(0.7, split.getDividerLocation() / (double) split.getWidth(), 0.02);

		ReportStatus kept = report("kept", DAY);
		ReportStatus dropped = report("dropped", DAY);
		// The reports exist on the server at once, and the wait is for the window's next reload to
		// show them.
		until(() -> rows("dropped").size() == 1);
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		// The cells are the name, the status text, progress 100, and the start and end times in
		// the table's date format.
		assertEquals(List.of(List.of("kept", "Finished properly", 100, format.format(kept.timestampStart),
				format.format(kept.timestampEnd))), rows("kept"));
		// Keeps the row object now in the table, to compare after later reloads.
		Object before = row(kept);

		InvokesSPIReports.deleteReport(dropped.identifier);
		report("added", DAY);
		// A later reload must both drop the deleted report and add the new one.
		until(() -> rows("dropped").isEmpty() && rows("added").size() == 1);
		assertEquals(1, rows("kept").size());
		// Same identifier but a different object, so reloads replace rows and do not keep old
		// ones.
		assertNotSame(before, row(kept), "each reload puts the server's newer copy in place");
	}

	@Test
	void deleteReportRemovesTheSelectedRowAndTheServersReport() throws Exception
	{
		// Both buttons are read from private fields, and asserting they are inside the window
		// shows they were placed in its menu.
		FlatButton delete = field(panel, "buttonDeleteReport");
		assertTrue(window.isAncestorOf(delete) && window.isAncestorOf(field(panel, "buttonDownloadReport")),
				"selection() puts both buttons in the window's menu");

		report("doomed", DAY);
		until(() -> rows("doomed").size() == 1);
		select(field(panel, "tableReports"), "doomed");
		assertTrue(delete.isEnabled());
		// Clicked with invokeLater, so the test thread is not held while the click is handled. The
		// outcome is then polled.
		SwingUtilities.invokeLater(delete::doClick);

		until(() -> rows("doomed").isEmpty());
		// The report is gone from the server too, not only from the table.
		assertTrue(Stream.of(InvokesSPIReports.listReports().get()).noneMatch(report -> report.name.equals("doomed")));
	}

	@Test
	void downloadReportSavesTheBytesAndSaysSo() throws Exception
	{
		ReportStatus status = report("fetched", DAY);
		until(() -> rows("fetched").size() == 1);
		select(field(panel, "tableReports"), "fetched");
		// invokeLater is needed because the click opens a modal file chooser, and invokeAndWait
		// would not return until it closed.
		SwingUtilities.invokeLater(((FlatButton) field(panel, "buttonDownloadReport"))::doClick);

		Path file = folder.resolve("out.xlsx");
		// Answers the chooser, then waits for the confirming toast before reading the file.
		save(file);
		toast("File out.xlsx saved correctly.");
		assertArrayEquals(status.data, Files.readAllBytes(file));
	}

	@Test
	void createReportSendsWhatTheFormSays() throws Exception
	{
		FlatComboBox type = field(form, "comboReportType");
		FlatComboBox period = field(form, "comboPeriod");
		FlatComboBox customer = field(form, "comboCustomer");
		FlatTableVerticalFilter segments = field(form, "tableSegments");
		FlatButton create = component(form, FlatButton.class);

		// Type index 2 offers these four period texts, and index 1 offers every PERIOD constant.
		SwingUtilities.invokeAndWait(() -> type.setSelectedIndex(2));
		assertEquals(List.of("Minute", "Hour", "Day", "Month"), items(period));
		SwingUtilities.invokeAndWait(() -> type.setSelectedIndex(1));
		assertEquals(List.of(PERIOD.values()), items(period));
		// Type 1 shows the period field and not the customer field, and type 3 shows the reverse.
		assertTrue(form.isAncestorOf(period) && !form.isAncestorOf(customer));
		SwingUtilities.invokeAndWait(() -> type.setSelectedIndex(3));
		assertTrue(form.isAncestorOf(customer) && !form.isAncestorOf(period));
		assertEquals("[Transportes Galicia]", items(customer).toString());

		// With no texts given, select only clears the selection, so creating must fail with an
		// error dialog.
		select(segments);
		SwingUtilities.invokeLater(create::doClick);
		JOptionPane error = dialog(JOptionPane.class);
		assertEquals("No segments selected", error.getMessage());
		// Closing the dialog's window dismisses it, so later dialog searches do not find it.
		SwingUtilities.invokeAndWait(SwingUtilities.getWindowAncestor(error)::dispose);

		// Billing, waited for: straight to the save dialog
		select(segments, "101", "103");
		// Format index 1 is the one written as pdf, as the saved name bill.pdf and the "format:
		// pdf" line show.
		SwingUtilities.invokeAndWait(() ->
		{
			((FlatComboBox) field(form, "comboFormat")).setSelectedIndex(1);
			((JCheckBox) field(form, "cboxWait")).setSelected(true);
			((JTextField) field(form, "tFieldName")).setText("bill");
		});
		SwingUtilities.invokeLater(create::doClick);
		Path file = folder.resolve("bill.pdf");
		save(file);
		toast("File bill.pdf saved correctly.");
		// Both date fields start at today, so from and to are the same yyyyMMdd day. Period 60 and
		// customer 7 are read from the form.
		String day = new SimpleDateFormat("yyyyMMdd").format(System.currentTimeMillis());
		assertEquals("report: xunta.spi.billing\nformat: pdf\nfrom: " + day + "\nto: " + day
				+ "\nperiod: 60\ncustomer: 7\n\nsegment\n101\n103\n", Files.readString(file));

		// Level of service, not waited for: shows up in the pending list
		SwingUtilities.invokeAndWait(() ->
		{
			// Type 2 with "Hour" must reach the server as report xunta.spi.los with "period:
			// hour".
			type.setSelectedIndex(2);
			period.setSelectedItem("Hour");
			((JCheckBox) field(form, "cboxWait")).setSelected(false);
			((JTextField) field(form, "tFieldName")).setText("service");
		});
		SwingUtilities.invokeLater(create::doClick);
		// Without waiting there is no save dialog, so the report is looked for in the pending list
		// after a reload.
		until(() -> rows("service").size() == 1);
		ReportStatus service = Stream.of(InvokesSPIReports.listReports().get())
				.filter(report -> report.name.equals("service")).findFirst().get();
		String text = new String(service.data, StandardCharsets.UTF_8);
		assertTrue(text.startsWith("report: xunta.spi.los\nformat: pdf\n") && text.contains("period: hour\n"), text);
	}

	@Test
	void aReportFromAfterToFinishesWithErrorsAndHasNothingToDownload() throws Exception
	{
		// A negative length makes to fall one day before from.
		report("backwards", -DAY);
		until(() -> rows("backwards").size() == 1);
		// Columns 1 and 2 hold the status text and the progress.
		assertEquals(List.of("Finished with errors", 0), rows("backwards").get(0).subList(1, 3));

		select(field(panel, "tableReports"), "backwards");
		SwingUtilities.invokeLater(((FlatButton) field(panel, "buttonDownloadReport"))::doClick);
		JOptionPane error = dialog(JOptionPane.class);
		// Downloading such a report shows an error dialog that says it has no data.
		assertTrue(error.getMessage().toString().contains("has no data"), error.getMessage().toString());
		SwingUtilities.invokeAndWait(SwingUtilities.getWindowAncestor(error)::dispose);
	}

	/** A report made on the server, waited for, covering the day before today to length ms later. */
	private static ReportStatus report(String name, long length) throws Exception
	{
		// from is 24 hours ago, so a length of DAY ends the range now.
		long from = System.currentTimeMillis() - DAY;
		return InvokesSPIReports.getReport(REPORT_TYPE.COUNTING_LANES, FORMAT.XLSX, new Integer[] { 101 }, from,
				from + length, "60", 0, true, name).get();
	}

	/** The cells of the pending reports' rows of that name. */
	private static List<List<Object>> rows(String name)
	{
		// Rows are read in the table's view order, matching the name against column 0.
		JTable table = ((FlatTableVerticalFilter) field(panel, "tableReports")).table;
		List<List<Object>> rows = new ArrayList<>();
		for (int row = 0; row < table.getRowCount(); row++)
			if (name.equals(table.getValueAt(row, 0)))
				rows.add(cells(table, row));
		return rows;
	}

	private static List<Object> cells(JTable table, int row)
	{
		// Reads every cell of the row across all columns.
		return IntStream.range(0, table.getColumnCount()).mapToObj(column -> table.getValueAt(row, column)).toList();
	}

	private static Object row(ReportStatus report)
	{
		// getData gives the ReportStatus objects behind the rows, matched here by identifier.
		// get() throws if the report is not listed.
		return Stream.of(((FlatTableVerticalFilter) field(panel, "tableReports")).getData())
				.filter(row -> ((ReportStatus) row).identifier.equals(report.identifier)).findFirst().get();
	}

	/** Selects the rows whose first cell shows one of the texts. */
	private static void select(FlatTableVerticalFilter filter, String... texts) throws Exception
	{
		// The selection is cleared first so that only the matching rows end up selected.
		SwingUtilities.invokeAndWait(() ->
		{
			filter.table.clearSelection();
			for (int row = 0; row < filter.table.getRowCount(); row++)
				if (List.of(texts).contains(String.valueOf(filter.table.getValueAt(row, 0))))
					filter.table.addRowSelectionInterval(row, row);
		});
	}

	private static List<Object> items(FlatComboBox combo)
	{
		return IntStream.range(0, combo.getItemCount()).mapToObj(combo::getItemAt).toList();
	}

	private static void save(Path file) throws Exception
	{
		// Waits for the chooser to show, then sets the file and approves it, which closes the
		// chooser as a click on save would.
		JFileChooser chooser = dialog(JFileChooser.class);
		SwingUtilities.invokeAndWait(() ->
		{
			chooser.setSelectedFile(file.toFile());
			chooser.approveSelection();
		});
	}

	private static void toast(String message) throws Exception
	{
		// A toast is a showing JWindow containing a JLabel with exactly this text. It closes after
		// 3 s, so it must be caught before then.
		until(() -> Stream.of(Window.getWindows()).filter(shown -> shown instanceof JWindow && shown.isShowing())
				.flatMap(shown -> ArticSwingUtils.getAllComponents((JWindow) shown).stream())
				.anyMatch(label -> label instanceof JLabel && message.equals(((JLabel) label).getText())));
	}

	/** The component of that type in a dialog on screen, once there is one. */
	private static <T> T dialog(Class<T> type) throws Exception
	{
		// This is null until some showing JDialog contains a component of the type, so until keeps
		// polling.
		return until(() -> Stream.of(Window.getWindows()).filter(shown -> shown instanceof JDialog && shown.isShowing())
				.map(shown -> component((JDialog) shown, type)).filter(found -> found != null).findFirst().orElse(null));
	}

	private static <T> T component(Container container, Class<T> type)
	{
		// The container itself is checked too. The result is null if nothing matches.
		return ArticSwingUtils.getAllComponents(container).stream().filter(type::isInstance).map(type::cast)
				.findFirst().orElse(null);
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(Object owner, String name)
	{
		try
		{
			// getDeclaredField looks only at the object's own class, not its superclasses. A wrong
			// name throws IllegalStateException and fails the test.
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return (T) field.get(owner);
		}
		catch (ReflectiveOperationException ex)
		{
			throw new IllegalStateException(ex);
		}
	}

	/** What value gives on the event thread once it is neither null nor false, waiting up to 15 s. */
	@SuppressWarnings("unchecked")
	private static <T> T until(Callable<T> value) throws Exception
	{
		// A one-element array lets the event-thread lambda hand back its result.
		Object[] result = new Object[1];
		// Checks, then sleeps 100 ms, and repeats until 15 s have passed.
		for (long end = System.currentTimeMillis() + 15_000; System.currentTimeMillis() < end; Thread.sleep(100))
		{
			SwingUtilities.invokeAndWait(() ->
			{
				try
				{
					// An exception, for example get() on a row not yet listed, counts as "not yet"
					// instead of failing the test.
					result[0] = value.call();
				}
				catch (Exception ex)
				{
					result[0] = null;
				}
			});
			// Boolean.FALSE counts as not ready, so a boolean condition waits for true. Any other
			// non-null value, even 0 or an empty list, is returned at once.
			if (result[0] != null && !Boolean.FALSE.equals(result[0]))
				return (T) result[0];
		}
		// Reached only when 15 s pass without a usable value, which fails the test.
		throw new AssertionError("Timed out waiting");
	}
}
