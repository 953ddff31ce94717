/*
 * Builds the form for requesting a new report. The report-type combo swaps the centre form between
 * four layouts, and each layout reuses the same format, period, wait, date, file name and segment
 * controls. Values therefore carry over when the type changes. Customers and segments are fetched
 * from the server once, at construction. getReport reads every control and calls
 * InvokesSPIReports.getReport. When "Wait" is checked, it saves the returned report or reports it
 * as empty.
 */
package art.client.SPI.management.reports;

import art.client.GUI.components.ArticFlatPanel;
import art.client.GUI.components.FlatSyncButton;
import art.client.SPI.invokes.InvokesSPI;
import art.client.SPI.invokes.InvokesSPIReports;
import art.client.SPI.invokes.InvokesSPIReports.REPORT_TYPE;
import art.client.models.Shared;
import art.client.utils.ArticSwingUtils;
import art.library.gui.flat.FlatCheckBox;
import art.library.gui.flat.FlatDatePicker;
import art.library.gui.flat.FlatDialog;
import art.library.gui.flat.FlatTableInput;
import art.library.gui.flat.FlatTextField;
import art.library.gui.flat.combobox.FlatComboBox;
import art.library.gui.flat.combobox.FlatComboBoxItemRenderer;
import art.library.gui.flat.table.FlatTableVerticalFilter;
import art.library.gui.flat.table.Model.TableDataColumn;
import art.library.model.report.ReportStatus;
import art.library.model.transactions.gmao.spi.payments.Customer;
import art.library.model.transactions.gmao.spi.traffic.Segment;
import art.library.utils.resources.Resources;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Optional;
import java.util.stream.Stream;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class SPIManagementReportsPanelReport extends ArticFlatPanel
{
	private FlatComboBox comboReportType;
	private FlatComboBox comboFormat;
	private FlatComboBox comboPeriod;
	private FlatComboBox comboCustomer;
	private FlatTextField tFieldName;
	private FlatCheckBox cboxWait;
	private FlatTableVerticalFilter tableSegments;
	private FlatDatePicker datePickerFrom;
	private FlatDatePicker datePickerTo;

	/**
	 * Holds the form for the selected report type; only its centre component is replaced when the
	 * type changes.
	 */
	private final ArticFlatPanel currentReport = new ArticFlatPanel();

	public SPIManagementReportsPanelReport()
	{
		initialise();
	}

	private void initialise()
	{
		comboReportType = new FlatComboBox();
		comboReportType.setItems(new String[] { Shared.getMessage("Counting directions"),
				Shared.getMessage("Counting lanes"), Shared.getMessage("Level of service"),
				Shared.getMessage("Billing") });
		
		// Only SELECTED events rebuild the form, but the repaint runs for DESELECTED events too.
		// The case order must match the item order above and the switch in getReport.
		comboReportType.addItemListener(new ItemListener()
		{
			@Override
			public void itemStateChanged(ItemEvent e)
			{
				if (e.getStateChange() == ItemEvent.SELECTED)
					switch (comboReportType.getSelectedIndex())
					{
						case 0:
							currentReport.setCenterComponent(getPanelReportCountingDirections()); break;
						case 1:
							currentReport.setCenterComponent(getPanelReportCountingLanes()); break;
						case 2:
							currentReport.setCenterComponent(getPanelReportLevelOfService()); break;
						case 3:
							currentReport.setCenterComponent(getPanelReportBilling()); break;
					}
				
				ArticSwingUtils.getAllComponents(SPIManagementReportsPanelReport.this).forEach(Component::repaint);
			}
		});

		comboFormat = new FlatComboBox();
		comboFormat.setItems(new String[] { Shared.getMessage("XLSX"), Shared.getMessage("PDF") });

		comboPeriod = new FlatComboBox();		
		// Starts with the enum periods, because the first form shown is counting directions.
		setComboPeriodMilis();
		
		// Translates each item's toString only for display. The stored items stay untranslated,
		// and getReport depends on that when it sends the period.
		comboPeriod.setRenderer(new FlatComboBoxItemRenderer()
		{
			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
			{
				return super.getListCellRendererComponent(list, Shared.getMessage(value.toString()), index, isSelected, cellHasFocus);
			}
		});

		System.out.println("1.SPIManagementReportsPanelReport.Initialise");
		comboCustomer = new FlatComboBox();
		System.out.println("2.SPIManagementReportsPanelReport.Initialise");
		// If the customer list cannot be fetched, the combo stays empty and getReport falls back
		// to customer 0.
		Optional<Customer[]> lCustomers = InvokesSPI.listCustomersNoException();
		System.out.println("3.SPIManagementReportsPanelReport.Initialise");
		if (lCustomers.isPresent())
		{
			System.out.println("4.SPIManagementReportsPanelReport.Initialise");
			Customer[] customers = lCustomers.get();
			System.out.println("5.SPIManagementReportsPanelReport.Initialise: " + customers.length);
			// Wrapping keeps the whole Customer, so its identifier is available later, while the
			// combo shows the name through toString.
			MyCustomerBean[] beans = new MyCustomerBean[customers.length];
			System.out.println("6.SPIManagementReportsPanelReport.Initialise: " + customers.length);
			for (int i = 0; i < customers.length; i++)
				beans[i] = new MyCustomerBean(customers[i]);
			
			System.out.println("7.SPIManagementReportsPanelReport.Initialise: " + customers.length);			
			comboCustomer.setItems(beans);
			System.out.println("8.SPIManagementReportsPanelReport.Initialise: " + customers.length);
		}

		tFieldName = new FlatTextField();
		cboxWait = new FlatCheckBox(Shared.getMessage("Yes"), Shared.getMessage("No"));

		datePickerFrom = new FlatDatePicker((byte) 0, 2, true, false);
		datePickerTo = new FlatDatePicker((byte) 0, 2, true, false);

		tableSegments = new FlatTableVerticalFilter();

		// Rows are Integer segment numbers, so the column calls toString on the number itself.
		tableSegments.tableData.addTableColumn(TableDataColumn.newTableDataColumnAlphanumeric(
				Shared.getMessage("Segment"), "toString", 1, false, true, 2));

		tableSegments.initialise();

		tableSegments.tableData.properties.sortNameColumn = Shared.getMessage("Segment");
		tableSegments.tableData.properties.sortAscendent = true;

		// Several segments can be selected; every selected number goes into the request.
		tableSegments.table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		tableSegments.setEditable(false);
		tableSegments.allowEditing(false);
		
		// If segments cannot be fetched, the table stays empty and every request stops at the "No
		// segments selected" dialog.
		Optional<Segment[]> segments = InvokesSPI.listSegmentsNoException();

		if (segments.isPresent())
		{
			Segment[] lsegments = segments.get();
			
			Integer[] segmentsNumbers = new Integer[lsegments.length];
			
			int index = 0;
			for (Segment segment : lsegments)
				segmentsNumbers[index++] = segment.number;		
			
			tableSegments.tableData.setData(segmentsNumbers);
		}

		// Matches index 0 of comboReportType, which has no item event yet to build a form.
		currentReport.setCenterComponent(getPanelReportCountingDirections());

		FlatSyncButton buttonGetReport = new FlatSyncButton(Shared.getMessage("Create report"));
		buttonGetReport.getLook().horizontalAlignment = SwingConstants.CENTER;
		buttonGetReport.setIcon(Resources.getResourceURL("data/art.client/icons/24x24/add_report.png"));
		buttonGetReport.addActionListener(this::getReport);
		buttonGetReport.setPreferredSize(new Dimension(28, 28));

		setNorthComponent(ArticFlatPanel.getPanelWith(comboReportType).withBottomBorder()
				.getPanelWithTitle(Shared.getMessage("Report type")));
		setCenterComponent(currentReport.withTopAndBottomBorders());
		setSouthComponent(ArticFlatPanel.getPanelWith(buttonGetReport).withTopBorder());
	}

	/**
	 * Resets the period items to the enum periods each time this form is built. The shared
	 * controls and the segment table are added to a new FlatTableInput and panel. A Swing
	 * component has only one parent, so this moves them out of the previously shown form.
	 */
	private ArticFlatPanel getPanelReportCountingDirections()
	{
		setComboPeriodMilis();
		
		ArticFlatPanel panel = new ArticFlatPanel();

		FlatTableInput tableInput = new FlatTableInput(150);
		tableInput.addComponent(Shared.getMessage("Format"), comboFormat);
		tableInput.addComponent(Shared.getMessage("Period"), comboPeriod);
		tableInput.addComponent(Shared.getMessage("Wait"), cboxWait);
		tableInput.addComponent(Shared.getMessage("From"), datePickerFrom);
		tableInput.addComponent(Shared.getMessage("To"), datePickerTo);
		tableInput.addComponent(Shared.getMessage("Filename"), tFieldName);
		tableInput.setEditable(true);
		tableInput.revalidate();
		tableInput.repaint();

		panel.setNorthComponent(ArticFlatPanel.getPanelWith(tableInput.getScrollPane()).withBottomBorder());
		panel.setCenterComponent(ArticFlatPanel.getPanelWith(tableSegments).withTopBorder());

		return panel;
	}

	/**
	 * Same layout and enum periods as counting directions; only the report type sent later
	 * differs.
	 */
	private ArticFlatPanel getPanelReportCountingLanes()
	{
		setComboPeriodMilis();
		
		ArticFlatPanel panel = new ArticFlatPanel();

		FlatTableInput tableInput = new FlatTableInput(150);
		tableInput.addComponent(Shared.getMessage("Format"), comboFormat);
		tableInput.addComponent(Shared.getMessage("Period"), comboPeriod);
		tableInput.addComponent(Shared.getMessage("Wait"), cboxWait);
		tableInput.addComponent(Shared.getMessage("From"), datePickerFrom);
		tableInput.addComponent(Shared.getMessage("To"), datePickerTo);
		tableInput.addComponent(Shared.getMessage("Filename"), tFieldName);
		tableInput.setEditable(true);
		tableInput.revalidate();
		tableInput.repaint();

		panel.setNorthComponent(ArticFlatPanel.getPanelWith(tableInput.getScrollPane()).withBottomBorder());
		panel.setCenterComponent(ArticFlatPanel.getPanelWith(tableSegments).withTopBorder());

		return panel;
	}

	/**
	 * Level of service uses plain period names, which getReport sends as the text itself, for
	 * example "Day".
	 */
	private ArticFlatPanel getPanelReportLevelOfService()
	{
		setComboPeriodLOS();
		
		ArticFlatPanel panel = new ArticFlatPanel();

		FlatTableInput tableInput = new FlatTableInput(150);
		tableInput.addComponent(Shared.getMessage("Format"), comboFormat);
		tableInput.addComponent(Shared.getMessage("Period"), comboPeriod);
		tableInput.addComponent(Shared.getMessage("Wait"), cboxWait);
		tableInput.addComponent(Shared.getMessage("From"), datePickerFrom);
		tableInput.addComponent(Shared.getMessage("To"), datePickerTo);
		tableInput.addComponent(Shared.getMessage("Filename"), tFieldName);
		tableInput.setEditable(true);
		tableInput.revalidate();
		tableInput.repaint();

		panel.setNorthComponent(ArticFlatPanel.getPanelWith(tableInput.getScrollPane()).withBottomBorder());
		panel.setCenterComponent(ArticFlatPanel.getPanelWith(tableSegments).withTopBorder());

		return panel;
	}

	/**
	 * Shows a customer row in place of the period row. The period items are still reset to the
	 * enum values, and getReport still sends whichever period is selected even though it is hidden
	 * here.
	 */
	private ArticFlatPanel getPanelReportBilling()
	{
		setComboPeriodMilis();
		
		ArticFlatPanel panel = new ArticFlatPanel();

		FlatTableInput tableInput = new FlatTableInput(150);
		tableInput.addComponent(Shared.getMessage("Format"), comboFormat);
		tableInput.addComponent(Shared.getMessage("Customer"), comboCustomer);
		tableInput.addComponent(Shared.getMessage("Wait"), cboxWait);
		tableInput.addComponent(Shared.getMessage("From"), datePickerFrom);
		tableInput.addComponent(Shared.getMessage("To"), datePickerTo);
		tableInput.addComponent(Shared.getMessage("Filename"), tFieldName);
		tableInput.setEditable(true);
		tableInput.revalidate();
		tableInput.repaint();

		panel.setNorthComponent(ArticFlatPanel.getPanelWith(tableInput.getScrollPane()).withBottomBorder());
		panel.setCenterComponent(ArticFlatPanel.getPanelWith(tableSegments).withTopBorder());

		return panel;
	}
	
	public void setComboPeriodLOS()
	{
		comboPeriod.setItems(new String[] { "Minute", "Hour", "Day", "Month" });
	}
	
	public void setComboPeriodMilis()
	{
		comboPeriod.setItems(InvokesSPIReports.PERIOD.values());
	}
	
	/**
	 * The type is chosen by combo index, so index 2 sends LEVEL_OF_SERVICE. An index outside 0 to
	 * 3 leaves the type null.
	 */
	private void getReport(ActionEvent evt)
	{
		REPORT_TYPE reportType = null;
		switch(comboReportType.getSelectedIndex())
		{
			case 0 : reportType = REPORT_TYPE.COUTING_DIRECTIONS; break;
			case 1 : reportType = REPORT_TYPE.COUNTING_LANES; break;
			case 2 : reportType = REPORT_TYPE.LEVEL_OF_SERVICE; break;
			case 3 : reportType = REPORT_TYPE.BILLING; break;
		}
		
		String fileName = tFieldName.getText();
		// The file name field is cleared before validation and before the request, so the text is
		// gone even when the request fails.
		tFieldName.setText("");
		
		InvokesSPIReports.FORMAT format = null;
		
		switch(comboFormat.getSelectedIndex())
		{
			case 0: format = InvokesSPIReports.FORMAT.XLSX; break;
			case 1: format = InvokesSPIReports.FORMAT.PDF; break;
		}
		
		// Cast to Integer because the segment table's data are the segment numbers loaded in
		// initialise.
		Integer[] segments = Stream.of(tableSegments.getSelectedData())
				.map(Integer.class::cast)
				.toArray(Integer[]::new);
		
		if (segments.length < 1)
		{
			FlatDialog.showDialog((JFrame) SwingUtilities.getWindowAncestor(this), Shared.getMessage("Error"),
					Shared.getMessage("No segments selected"), true, (byte) 3);
			
			return;
		}
		
		long customer = 0L;
		// Any failure here leaves customer at 0, such as no selection or an item that is not a
		// MyCustomerBean.
		try {customer = ((MyCustomerBean) comboCustomer.getSelectedItem()).customer.identifier;}	catch(Exception e1) {}
		
		try
		{
			// An enum period is sent as its seconds in string form, and a level-of-service period
			// as its name. The identifiers of both dates are read from the pickers at the moment
			// of the click.
			Optional<ReportStatus> report = InvokesSPIReports.getReport(reportType, format, segments, datePickerFrom.getTimestamp(), datePickerTo.getTimestamp(),
					(comboPeriod.getSelectedItem() instanceof InvokesSPIReports.PERIOD
							? String.valueOf(((InvokesSPIReports.PERIOD) comboPeriod.getSelectedItem()).seconds)
							: comboPeriod.getSelectedItem().toString()),
					customer, cboxWait.isSelected(), fileName);

			// When "Wait" is checked, the report must come back: a present report is saved and an
			// empty one raises "Report is empty" into the dialog below. When it is unchecked, the
			// returned value is ignored.
			if (cboxWait.isSelected() && report.isPresent())
				InvokesSPIReports.saveReport(report.get(), this);
			else if (cboxWait.isSelected() && !report.isPresent())
				throw new Exception(Shared.getMessage("Report is empty"));
		}
		catch (Exception ex)
		{
			FlatDialog.showDialog((JFrame) SwingUtilities.getWindowAncestor(this), Shared.getMessage("Error"),
					ex.getMessage(), true, (byte) 3);
		}
	}
	
	/**
	 * Combo item that shows a customer by name while keeping the Customer for its identifier.
	 */
	private class MyCustomerBean
	{
		public final Customer customer;
		
		public MyCustomerBean(Customer customer)
		{
			this.customer = customer;
		}
		
		@Override
		public String toString()
		{
			return customer.name;
		}
	}
}
