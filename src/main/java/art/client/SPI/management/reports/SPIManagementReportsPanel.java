/*
 * Shows the server's pending reports in a table and keeps it in step with the server: each timer
 * tick starts an asynchronous reload that compares local rows with the server list by identifier.
 * The delete and download buttons act on the selected row. They are enabled only while a row is
 * selected, and they appear in the host window's menu only between selection() and deselection().
 * The right-hand side of a horizontal split holds the report creation form.
 */
package art.client.SPI.management.reports;

import art.client.GUI.components.ArticFlatPanel;
import art.client.GUI.components.FlatSyncButton;
import art.client.SPI.invokes.InvokesSPIReports;
import art.client.models.Shared;
import art.client.utils.ArticSwingUtils;
import art.library.gui.flat.FlatButton;
import art.library.gui.flat.FlatDialog;
import art.library.gui.flat.FlatSplitPane;
import art.library.gui.flat.FlatWindow;
import art.library.gui.flat.table.FlatTableVerticalFilter;
import art.library.gui.flat.table.Model.TableDataColumn;
import art.library.model.report.ReportStatus;
import art.library.utils.resources.Resources;

import java.awt.event.ActionEvent;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JFrame;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class SPIManagementReportsPanel extends ArticFlatPanel
{
	private FlatButton buttonDownloadReport;
	private FlatButton buttonDeleteReport;
	private FlatTableVerticalFilter tableReports;

	/**
	 * Set while a reload is running, so that a timer tick arriving mid-reload returns at once
	 * instead of running a second reconciliation over the same table.
	 */
	private boolean reloading = false;

	public SPIManagementReportsPanel()
	{
		initialise();
	}

	@Override
	public void reload()
	{
		if (reloading)
			return;

		reloading = true;

		try
		{
			// An empty Optional leaves the table untouched, though it is still repainted below.
			Optional<ReportStatus[]> lReports = InvokesSPIReports.listReportsNoException();

			if (lReports.isPresent())
			{
				// Both maps are built before any row changes. If two reports share an identifier,
				// Collectors.toMap throws IllegalStateException here, the catch prints it, and the
				// table stays exactly as it was.
				Map<String, ReportStatus> currentIdentifiers = Stream.of(tableReports.getData())
						.map(ReportStatus.class::cast)
						.collect(Collectors.toMap(report -> report.identifier, report -> report));

				Map<String, ReportStatus> serverIdentifiers = Stream.of(lReports.get())
						.collect(Collectors.toMap(report -> report.identifier, report -> report));

				// Drops rows whose identifier the server no longer lists.
				for (String id : currentIdentifiers.keySet())
					if (!serverIdentifiers.keySet().contains(id))
						tableReports.tableData.removeData(currentIdentifiers.get(id));

				// New identifiers are added, and known ones are replaced by the server's object so
				// the state and progress columns refresh. For example, a local row for report "A"
				// at progress 40, with the server reporting 60, is removed and the server's object
				// at 60 is added.
				for (String id : serverIdentifiers.keySet())
					if (!currentIdentifiers.keySet().contains(id))
						tableReports.tableData.addData(serverIdentifiers.get(id));
					else
					{
						tableReports.tableData.removeData(currentIdentifiers.get(id));
						tableReports.tableData.addData(serverIdentifiers.get(id));
					}
			}

			tableReports.repaint();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		// Reset after the catch so that one failed reload does not block every later tick.
		reloading = false;
	}

	/**
	 * Asks the server to delete each selected report. A row is removed only when the call returns
	 * a value. A thrown error shows a dialog for that report, and the loop then goes on to the
	 * next.
	 */
	private void deleteReport(ActionEvent evt)
	{
		for (Object obj : tableReports.getSelectedData())
		{
			ReportStatus status = (ReportStatus) obj;
			try
			{
				Optional<Boolean> result = InvokesSPIReports.deleteReport(status.identifier);
				if (result.isPresent())
					tableReports.tableData.removeData(obj);
			}
			catch (Exception ex)
			{
				FlatDialog.showDialog((JFrame) SwingUtilities.getWindowAncestor(this),
						Shared.getMessage("Error"), ex.getMessage(), true, (byte) 3);
			}
		}

		tableReports.repaint();
	}

	/**
	 * Adds the delete and download buttons to the menu of the window holding this panel. Nothing
	 * happens while the panel has no window ancestor.
	 */
	@Override
	public void selection()
	{
		FlatWindow window = (FlatWindow) SwingUtilities.getWindowAncestor(this);

		if (window != null)
		{
			window.addButtonSeparator();
			window.addButtonMenu(buttonDeleteReport);
			window.addButtonMenu(buttonDownloadReport);
		}
	}

	@Override
	public void deselection()
	{
		// Undoes selection() by removing the same two buttons from the host window's menu.
		FlatWindow window = (FlatWindow) SwingUtilities.getWindowAncestor(this);

		if (window != null)
		{
			window.removeComponentMenu(buttonDeleteReport);
			window.removeComponentMenu(buttonDownloadReport);
		}
	}

	private void initialise()
	{
		// The delete button is created before getPanelReports(), because the selection listener
		// installed there toggles both button fields.
		buttonDeleteReport = new FlatSyncButton(Shared.getMessage("Delete report"));
		buttonDeleteReport.setIcon(Resources.getResourceURL("data/art.client/icons/24x24/remove_report.png"));
		buttonDeleteReport.getLook().horizontalAlignment = SwingConstants.CENTER;
		buttonDeleteReport.addActionListener(this::deleteReport);
		buttonDeleteReport.revalidate();

		ArticFlatPanel panelReports = getPanelReports();
		ArticFlatPanel panelCreateReports = new SPIManagementReportsPanelReport();

		FlatSplitPane splitPane = (FlatSplitPane) ArticSwingUtils.getHorizontalSplitPane(panelReports, panelCreateReports);
		// Gives the report list 70% of the width and the creation form the rest.
		splitPane.setDividerLocation(0.7f);

		setCenterComponent(splitPane);
	}

	@Override
	public void timer()
	{
		// Runs reload on the common ForkJoinPool, so the server call does not block the thread
		// that fires the timer.
		CompletableFuture.runAsync(this::reload);
	}

	private ArticFlatPanel getPanelReports()
	{
		ArticFlatPanel panel = new ArticFlatPanel();

		buttonDownloadReport = new FlatSyncButton(Shared.getMessage("Download report"));
		buttonDownloadReport.setIcon(Resources.getResourceURL("data/art.client/icons/24x24/download_report.png"));
		buttonDownloadReport.getLook().horizontalAlignment = SwingConstants.CENTER;
		buttonDownloadReport.addActionListener(this::downloadReport);
		buttonDownloadReport.revalidate();
		// getTableReports() assigns the tableReports field, so it must run before reload or either
		// action handler is used.
		panel.setCenterComponent(ArticFlatPanel.getPanelWith(getTableReports()).withTopBorder());

		return panel.getPanelWithTitle(Shared.getMessage("Pending reports"));
	}

	private FlatTableVerticalFilter getTableReports()
	{
		tableReports = new FlatTableVerticalFilter();

		tableReports.tableData.addTableColumn(TableDataColumn.newTableDataColumnAlphanumeric(
				Shared.getMessage("Name"), "name", 0.2f, false, true, 2));
		
		// The state column is computed by calling getState on each row rather than read from a
		// field.
		tableReports.tableData.addTableColumn(TableDataColumn.newTableDataColumnAlphanumeric(
				Shared.getMessage("State"), this, "getState", 0.2f, false, true, 2));
		
		tableReports.tableData.addTableColumn(TableDataColumn.newTableDataColumnAlphanumeric(
				Shared.getMessage("Progress"), "progress", 0.2f, false, true, 2));

		tableReports.tableData.addTableColumn(TableDataColumn.newTableDataColumnDateTime(
				Shared.getMessage("Timestamp start"), "timestampStart", 0.2f, false, true, 2));
		
		tableReports.tableData.addTableColumn(TableDataColumn.newTableDataColumnDateTime(
				Shared.getMessage("Timestamp end"), "timestampEnd", 0.2f, false, true, 2));

		tableReports.initialise();

		// Sorting settings are applied after initialise(), with newest-first order on the
		// identifier column.
		tableReports.tableData.properties.sortNameColumn = Shared.getMessage("Identifier");
		tableReports.tableData.properties.sortAscendent = false;

		tableReports.table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		tableReports.setEditable(false);
		tableReports.allowEditing(false);
		
		tableReports.addFlatTableListener(ArticSwingUtils.getFlatTableListenerSelection(obj ->
		{
			buttonDeleteReport.setEnabled(obj != null && obj.length > 0);
			buttonDownloadReport.setEnabled(obj != null && obj.length > 0);
		}));

		return tableReports;
	}
	
	/**
	 * Turns a report's numeric state into a localised label: 1 is "Generating", 2 is "Finished
	 * properly" and 3 is "Finished with errors". Any other code, or any exception while reading
	 * the state, falls through to "Unknown".
	 */
	private static String getState(Object obj)
	{
		try
		{
			switch(((ReportStatus) obj).state) // Can throw null pointer
			{
				case 1:
					return Shared.getMessage("Generating");
				case 2:
					return Shared.getMessage("Finished properly");
				case 3:
					return Shared.getMessage("Finished with errors");
			}
		}
		catch (Exception ex)
		{			
		}

		return Shared.getMessage("Unknown");
	}

	/**
	 * Downloads the first selected report and hands it to saveReport. If the download returns an
	 * empty Optional, get() throws NoSuchElementException, which is shown in the error dialog like
	 * any other failure.
	 */
	private void downloadReport(ActionEvent evt)
	{
		ReportStatus status = (ReportStatus) tableReports.getSelectedData()[0];
		if (status != null)
		{
			try
			{
				InvokesSPIReports.saveReport(InvokesSPIReports.downloadReport(status.identifier).get(), this);
			}
			catch (Exception ex)
			{
				FlatDialog.showDialog((JFrame) SwingUtilities.getWindowAncestor(this), Shared.getMessage("Error"),
						ex.getMessage(), true, (byte) 3);
			}
		}
	}
}
