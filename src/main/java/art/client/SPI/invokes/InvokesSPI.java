/*
 * Wraps each remote dictionary, segment, customer, rate and accident operation of the
 * configuration service as a static method that picks its INVOKE constant and calls getValue on it
 * with WindowSPI.configurationService plus either an InteropParameter array or the object being
 * stored. Lookups and deletes send a single named parameter, "name" for dictionaries and "number"
 * for the rest, converted with String.valueOf, while list calls send only the service. Each
 * throwing method has a NoException twin that delegates to it and maps any Exception to
 * Optional.empty(), so callers choose between catching exceptions and testing for emptiness.
 * listDictionaries builds on getDictionary and setDictionary to make sure a fixed set of
 * dictionaries exists.
 */
package art.client.SPI.invokes;

import art.client.SPI.WindowSPI;
import art.client.gost.components.accessprofiles.invokes.IReflectionMethod;
import art.library.interop.InteropParameter;
import art.library.model.transactions.gmao.spi.accidentability.Accident;
import art.library.model.transactions.gmao.spi.dictionary.Dictionary;
import art.library.model.transactions.gmao.spi.payments.Customer;
import art.library.model.transactions.gmao.spi.payments.Rate;
import art.library.model.transactions.gmao.spi.traffic.Segment;

import java.util.Optional;

/**
 * Class containing method calls for obtaining information from SPI API.
 */
public class InvokesSPI {

    /**
     * Pairs each remote operation with a route and a method name; every constant here uses
     * ROUTE.ART, and getRoute and getMethod expose the pair for the InvokeUtils calls made on the
     * constant.
     */
    public enum INVOKE implements InvokeUtils {

        /**
         * Dictionaries are addressed by name, while segments, customers, rates and accidents below
         * are addressed by number.
         */
        GET_DICTIONARY(ROUTE.ART, "getDictionary"),
        SET_DICTIONARY(ROUTE.ART, "setDictionary"),
        DELETE_DICTIONARY(ROUTE.ART, "deleteDictionary"),

        LIST_SEGMENTS(ROUTE.ART, "listSegments"),
        GET_SEGMENT(ROUTE.ART, "getSegment"),
        SET_SEGMENT(ROUTE.ART, "setSegment"),
        DELETE_SEGMENT(ROUTE.ART, "deleteSegment"),

        LIST_CUSTOMERS(ROUTE.ART, "listCustomers"),
        GET_CUSTOMER(ROUTE.ART, "getCustomer"),
        SET_CUSTOMER(ROUTE.ART, "setCustomer"),
        DELETE_CUSTOMER(ROUTE.ART, "deleteCustomer"),

        LIST_RATES(ROUTE.ART, "listRates"),
        GET_RATE(ROUTE.ART, "getRate"),
        SET_RATE(ROUTE.ART, "setRate"),
        DELETE_RATE(ROUTE.ART, "deleteRate"),

        LIST_ACCIDENTS(ROUTE.ART, "listAccidents"),
        GET_ACCIDENT(ROUTE.ART, "getAccident"),
        SET_ACCIDENT(ROUTE.ART, "setAccident"),
        DELETE_ACCIDENT(ROUTE.ART, "deleteAccident");

        private final ROUTE route;
        private final IReflectionMethod method;

        /**
         * The method name is held in an anonymous IReflectionMethod whose only override is
         * toString, so the name string is what the object yields as text; one instance is created
         * per constant and reused for every call.
         */
        private INVOKE(ROUTE route, String method) {
            this.route = route;
            this.method = new IReflectionMethod() {
                @Override
                public String toString() {
                    return method;
                }
            };
        }

        public ROUTE getRoute() {
            return route;
        }

        public IReflectionMethod getMethod() {
            return method;
        }
    }

    
    /**
     * Get available dictionaries, creating the ones that are missing
     *
     * @return dictionaries
     * @throws java.lang.Exception
     */
   
    public static Optional<Dictionary[]> listDictionaries() throws Exception {
        // The four names are checked in array order and the result keeps that order, so
        // dictionaries[i] always belongs to dictNames[i]; an exception from any lookup or store
        // propagates before the array is returned.
        String[] dictNames = {"dct1", "dct2", "dct3", "dct4"};
        Dictionary[] dictionaries = new Dictionary[dictNames.length];
        for (int i = 0; i < dictNames.length; i++) {
            Optional<Dictionary> dictionaryOpt = getDictionary(dictNames[i]);
            // getDictionary returns the service Optional unchanged, so empty means the name is
            // absent; a blank Dictionary with only its name set is then stored and used in its
            // place. The Boolean from setDictionary is ignored, so the local object is returned
            // whatever the store reported.
            if (!dictionaryOpt.isPresent()) {
                Dictionary dictionary = new Dictionary();
                dictionary.name = dictNames[i];
                setDictionary(dictionary);
                dictionaryOpt = Optional.of(dictionary);
            }
            dictionaries[i] = dictionaryOpt.get();
        }
        return Optional.of(dictionaries);
    }

    
    /**
     * Get a dictionary by name
     *
     * @param name
     * @return dictionary
     * @throws java.lang.Exception
     */
    public static Optional<Dictionary> getDictionary(String name) throws Exception {
        // Unlike the other single-item getters, the response is passed back as is, so an absent
        // dictionary comes back as Optional.empty() rather than an exception; listDictionaries
        // relies on this to detect missing names.
        Optional<Dictionary> response = INVOKE.GET_DICTIONARY.getValue(
                WindowSPI.configurationService,
                new InteropParameter[]{
                    new InteropParameter("name", String.valueOf(name))});
        return response;
    }

    
    public static Optional<Boolean> setDictionary(Dictionary dictionary) throws Exception {
        Optional<Boolean> response = INVOKE.SET_DICTIONARY.getValue(
                WindowSPI.configurationService,
                dictionary);
        // Unwrapping and rewrapping means an empty service response makes get() throw
        // NoSuchElementException, so callers either receive a present value or an exception; every
        // later method in this class except the NoException ones follows the same pattern.
        return Optional.of(response.get());
    }

   
    public static Optional<Boolean> deleteDictionary(String name) throws Exception {
        Optional<Boolean> response = INVOKE.DELETE_DICTIONARY.getValue(
                WindowSPI.configurationService,
                new InteropParameter[]{
                    new InteropParameter("name", String.valueOf(name))});
        return Optional.of(response.get());
    }

    /**
     * List calls pass the service alone with no parameters, and the array is returned as received.
     */
    public static Optional<Segment[]> listSegments() throws Exception {
        Optional<Segment[]> response = INVOKE.LIST_SEGMENTS.getValue(WindowSPI.configurationService);
        return Optional.of(response.get());
    }
    
    /**
     * The int number is sent as its decimal string, e.g. 42 is sent as "42"; the same conversion
     * is used by every number-based getter and delete.
     */
    public static Optional<Segment> getSegment(int number) throws Exception {
        Optional<Segment> response = INVOKE.GET_SEGMENT.getValue(WindowSPI.configurationService,
                new InteropParameter[]{
                    new InteropParameter("number", String.valueOf(number))});
        return Optional.of(response.get());
    }

    
    /**
     * The segment object itself is the call argument instead of an InteropParameter array, as in
     * every set method here.
     */
    public static Optional<Boolean> setSegment(Segment segment) throws Exception {
        Optional<Boolean> response = INVOKE.SET_SEGMENT.getValue(
                WindowSPI.configurationService,
                segment);
        return Optional.of(response.get());
    }

    public static Optional<Boolean> deleteSegment(int number) throws Exception {
        Optional<Boolean> response = INVOKE.DELETE_SEGMENT.getValue(
                WindowSPI.configurationService,
                new InteropParameter[]{
                    new InteropParameter("number", String.valueOf(number))});
        return Optional.of(response.get());
    }

    public static Optional<Customer[]> listCustomers() throws Exception {
        Optional<Customer[]> response = INVOKE.LIST_CUSTOMERS.getValue(WindowSPI.configurationService);
        return Optional.of(response.get());
    }

    
    public static Optional<Customer> getCustomer(int number) throws Exception {
        Optional<Customer> response = INVOKE.GET_CUSTOMER.getValue(WindowSPI.configurationService,
                new InteropParameter[]{
                    new InteropParameter("number", String.valueOf(number))});
        return Optional.of(response.get());
    }

   
    public static Optional<Boolean> setCustomer(Customer customer) throws Exception {
        Optional<Boolean> response = INVOKE.SET_CUSTOMER.getValue(
                WindowSPI.configurationService,
                customer);
        return Optional.of(response.get());
    }

    public static Optional<Boolean> deleteCustomer(int number) throws Exception {
        Optional<Boolean> response = INVOKE.DELETE_CUSTOMER.getValue(
                WindowSPI.configurationService,
                new InteropParameter[]{
                    new InteropParameter("number", String.valueOf(number))});
        return Optional.of(response.get());
    }

    public static Optional<Rate[]> listRates() throws Exception {
        Optional<Rate[]> response = INVOKE.LIST_RATES.getValue(WindowSPI.configurationService);
        return Optional.of(response.get());
    }

    public static Optional<Rate> getRate(int number) throws Exception {
        Optional<Rate> response = INVOKE.GET_RATE.getValue(WindowSPI.configurationService,
                new InteropParameter[]{
                    new InteropParameter("number", String.valueOf(number))});
        return Optional.of(response.get());
    }

    
    public static Optional<Boolean> setRate(Rate rate) throws Exception {
        Optional<Boolean> response = INVOKE.SET_RATE.getValue(
                WindowSPI.configurationService,
                rate);
        return Optional.of(response.get());
    }

    
    public static Optional<Boolean> deleteRate(int number) throws Exception {
        Optional<Boolean> response = INVOKE.DELETE_RATE.getValue(
                WindowSPI.configurationService,
                new InteropParameter[]{
                    new InteropParameter("number", String.valueOf(number))});
        return Optional.of(response.get());
    }
    
    public static Optional<Accident[]> listAccidents() throws Exception {
        Optional<Accident[]> response = INVOKE.LIST_ACCIDENTS.getValue(WindowSPI.configurationService);
        return Optional.of(response.get());
    }
    
    /**
     * Accidents use a long number, unlike the int numbers of segments, customers and rates.
     */
    public static Optional<Accident> getAccident(long number) throws Exception {
          Optional<Accident> response = INVOKE.GET_ACCIDENT.getValue(
                WindowSPI.configurationService, new InteropParameter[]{
                    new InteropParameter("number", String.valueOf(number))
                });
        return Optional.of(response.get());
    }
    
    public static Optional<Boolean> setAccident(Accident accident) throws Exception {
        Optional<Boolean> response = INVOKE.SET_ACCIDENT.getValue(
                WindowSPI.configurationService,
                accident);
        return Optional.of(response.get());
    }
    
    public static Optional<Boolean> deleteAccident(long number) throws Exception {
        Optional<Boolean> response = INVOKE.DELETE_ACCIDENT.getValue(
                WindowSPI.configurationService,
                new InteropParameter[]{
                    new InteropParameter("number", String.valueOf(number))});
        return Optional.of(response.get());
    }

    // Methods returning an empty result instead of throwing
    public static Optional<Dictionary[]> listDictionariesNoException() {
        // Catches every Exception from listDictionaries, including a failure while creating a
        // missing dictionary, and reports it only as an empty Optional, so the cause is not
        // visible to the caller.
        try {
            return listDictionaries();
        } catch (Exception e) {
            return Optional.empty();
        }
    }

    public static Optional<Dictionary> getDictionaryNoException(String name) {
        try {
            return getDictionary(name);
        } catch (Exception e) {
            return Optional.empty();
        }
    }

    /**
     * An empty result can mean either a thrown exception or an empty service response, since
     * setDictionary throws on the latter; a present false still comes from the service.
     */
    public static Optional<Boolean> setDictionaryNoException(Dictionary dictionary) {
        try {
            return setDictionary(dictionary);
        } catch (Exception e) {
            return Optional.empty();
        }
    }

    public static Optional<Boolean> deleteDictionaryNoException(String name) {
        try {
            return deleteDictionary(name);
        } catch (Exception e) {
            return Optional.empty();
        }
    }

    public static Optional<Segment[]> listSegmentsNoException() {
        try {
            return listSegments();
        } catch (Exception e) {
            return Optional.empty();
        }
    }
    
    public static Optional<Segment> getSegmentNoException(int number) {
        try {
            return getSegment(number);
        } catch (Exception e) {
            return Optional.empty();
        }
    }
    
    public static Optional<Boolean> setSegmentNoException(Segment segment) {
        try {
            return setSegment(segment);
        } catch (Exception e) {
            return Optional.empty();
        }
    }
    
    public static Optional<Boolean> deleteSegmentNoException(int number) {
        try {
            return deleteSegment(number);
        } catch (Exception e) {
            return Optional.empty();
        }
    }
    
    
    public static Optional<Customer[]> listCustomersNoException() {
        try {
            return listCustomers();
        } catch (Exception e) {
            return Optional.empty();
        }
    }
    
    public static Optional<Customer> getCustomerNoException(int number) {
        try {
            return getCustomer(number);
        } catch (Exception e) {
            return Optional.empty();
        }
    }
    
    public static Optional<Boolean> setCustomerNoException(Customer customer) {
        try {
            return setCustomer(customer);
        } catch (Exception e) {
            return Optional.empty();
        }
    }
    
    public static Optional<Boolean> deleteCustomerNoException(int number) {
        try {
            return deleteCustomer(number);
        } catch (Exception e) {
            return Optional.empty();
        }
    }
    
    public static Optional<Rate[]> listRatesNoException() {
        try {
            return listRates();
        } catch (Exception e) {
            return Optional.empty();
        }
    }
    
    public static Optional<Rate> getRateNoException(int number) {
        try {
            return getRate(number);
        } catch (Exception e) {
            return Optional.empty();
        }
    }
    
    public static Optional<Boolean> setRateNoException(Rate rate) {
        try {
            return setRate(rate);
        } catch (Exception e) {
            return Optional.empty();
        }
    }
    
    public static Optional<Boolean> deleteRateNoException(int number) {
        try {
            return deleteRate(number);
        } catch (Exception e) {
            return Optional.empty();
        }
    }
    
    public static Optional<Accident[]> listAccidentsNoException() {
        try {
            return listAccidents();
        } catch (Exception e) {
            return Optional.empty();
        }
    }

    public static Optional<Accident> getAccidentNoException(long number) {
        try {
            return getAccident(number);
        } catch (Exception e) {
            return Optional.empty();
        }
    }

    public static Optional<Boolean> setAccidentNoException(Accident accident) {
        try {
            return setAccident(accident);
        } catch (Exception e) {
            return Optional.empty();
        }
    }
    
    /**
     * Takes an int and widens it to the long that deleteAccident expects, so only numbers within
     * int range can be passed here, whereas getAccidentNoException accepts a long.
     */
    public static Optional<Boolean> deleteAccidentNoException(int number) {
        try {
            return deleteAccident(number);
        } catch (Exception e) {
            return Optional.empty();
        }
    }
}
