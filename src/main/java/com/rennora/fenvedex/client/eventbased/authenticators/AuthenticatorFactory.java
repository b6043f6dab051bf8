/*
 * Chooses which Authenticator implementation handles an OTP account, using its label and issuer
 * strings. When no issuer is given, the label is first matched against known prefixes, suffixes
 * and exact names, and a match returns at once. Otherwise an issuer may be derived from the text
 * before a colon or its percent-encoded form "%3A" in the label. A second ordered chain then tests
 * label patterns and the issuer. Input that matches none of the tests gets a
 * StandardAuthenticator, so a non-null label always yields a newly built, non-null instance.
 */
package com.rennora.fenvedex.client.eventbased.authenticators;

import com.rennora.fenvedex.client.eventbased.authenticators.instances.ANXBTCAuthenticator;
import com.rennora.fenvedex.client.eventbased.authenticators.instances.AlterEgoMailChimpAuthenticator;
import com.rennora.fenvedex.client.eventbased.authenticators.instances.AmazonWebServicesAuthenticator;
import com.rennora.fenvedex.client.eventbased.authenticators.instances.AppNetAuthenticator;
import com.rennora.fenvedex.client.eventbased.authenticators.instances.BIPSAuthenticator;
import com.rennora.fenvedex.client.eventbased.authenticators.instances.BTCeAuthenticator;
import com.rennora.fenvedex.client.eventbased.authenticators.instances.BTCjamAuthenticator;
import com.rennora.fenvedex.client.eventbased.authenticators.instances.BanxioAuthenticator;
import com.rennora.fenvedex.client.eventbased.authenticators.instances.BitcoinDeAuthenticator;
import com.rennora.fenvedex.client.eventbased.authenticators.instances.BitiumAuthenticator;
import com.rennora.fenvedex.client.eventbased.authenticators.instances.BitplayAuthenticator;
import com.rennora.fenvedex.client.eventbased.authenticators.instances.BitstampAuthenticator;
import com.rennora.fenvedex.client.eventbased.authenticators.instances.BlockchainAuthenticator;
import com.rennora.fenvedex.client.eventbased.authenticators.instances.CexIOAuthenticator;
import com.rennora.fenvedex.client.eventbased.authenticators.instances.CiscoMerakiAuthenticator;
import com.rennora.fenvedex.client.eventbased.authenticators.instances.CleverCoinAuthenticator;
import com.rennora.fenvedex.client.eventbased.authenticators.instances.CoinbaseAuthenticator;
import com.rennora.fenvedex.client.eventbased.authenticators.instances.CoinkiteAuthenticator;
import com.rennora.fenvedex.client.eventbased.authenticators.instances.CoinsPhAuthenticator;
import com.rennora.fenvedex.client.eventbased.authenticators.instances.DNSMadeEasyAuthenticator;
import com.rennora.fenvedex.client.eventbased.authenticators.instances.DashlaneAuthenticator;
import com.rennora.fenvedex.client.eventbased.authenticators.instances.DigitalOceanAuthenticator;
import com.rennora.fenvedex.client.eventbased.authenticators.instances.DirectnicAuthenticator;
import com.rennora.fenvedex.client.eventbased.authenticators.instances.DynAuthenticator;
import com.rennora.fenvedex.client.eventbased.authenticators.instances.EclipseMCAuthenticator;
import com.rennora.fenvedex.client.eventbased.authenticators.instances.EcoinAuthenticator;
import com.rennora.fenvedex.client.eventbased.authenticators.instances.ElectronicArtsAuthenticator;
import com.rennora.fenvedex.client.eventbased.authenticators.instances.FastMailAuthenticator;
import com.rennora.fenvedex.client.eventbased.authenticators.instances.FortrabbitAuthenticator;
import com.rennora.fenvedex.client.eventbased.authenticators.instances.GaiaOnlineAuthenticator;
import com.rennora.fenvedex.client.eventbased.authenticators.instances.GaijinAuthenticator;
import com.rennora.fenvedex.client.eventbased.authenticators.instances.GandiNetAuthenticator;
import com.rennora.fenvedex.client.eventbased.authenticators.instances.GitHubAuthenticator;
import com.rennora.fenvedex.client.eventbased.authenticators.instances.GitlabAuthenticator;
import com.rennora.fenvedex.client.eventbased.authenticators.instances.GmailAuthenticator;
import com.rennora.fenvedex.client.eventbased.authenticators.instances.HootSuiteAuthenticator;
import com.rennora.fenvedex.client.eventbased.authenticators.instances.InternetbsNetAuthenticator;
import com.rennora.fenvedex.client.eventbased.authenticators.instances.JoomlaAuthenticator;
import com.rennora.fenvedex.client.eventbased.authenticators.instances.KodingAuthenticator;
import com.rennora.fenvedex.client.eventbased.authenticators.instances.LakeBTCAuthenticator;
import com.rennora.fenvedex.client.eventbased.authenticators.instances.LastPassAuthenticator;
import com.rennora.fenvedex.client.eventbased.authenticators.instances.LocalBitcoinsAuthenticator;
import com.rennora.fenvedex.client.eventbased.authenticators.instances.LogMeInAuthenticator;
import com.rennora.fenvedex.client.eventbased.authenticators.instances.MicrosoftAccountsAuthenticator;
import com.rennora.fenvedex.client.eventbased.authenticators.instances.MongoDBCloudAuthenticator;
import com.rennora.fenvedex.client.eventbased.authenticators.instances.MtGoxAuthenticator;
import com.rennora.fenvedex.client.eventbased.authenticators.instances.NearlyFreeSpeechAuthenticator;
import com.rennora.fenvedex.client.eventbased.authenticators.instances.OKCoinAuthenticator;
import com.rennora.fenvedex.client.eventbased.authenticators.instances.PersownaAuthenticator;
import com.rennora.fenvedex.client.eventbased.authenticators.instances.PoboxComAuthenticator;
import com.rennora.fenvedex.client.eventbased.authenticators.instances.ShopifyAuthenticator;
import com.rennora.fenvedex.client.eventbased.authenticators.instances.StandardAuthenticator;
import com.rennora.fenvedex.client.eventbased.authenticators.instances.SyspectrAuthenticator;
import com.rennora.fenvedex.client.eventbased.authenticators.instances.TibiaAuthenticator;
import com.rennora.fenvedex.client.eventbased.authenticators.instances.TimetotradeAuthenticator;
import com.rennora.fenvedex.client.eventbased.authenticators.instances.VirtExAuthenticator;
import com.rennora.fenvedex.client.eventbased.authenticators.instances.WeMineLTCAuthenticator;
import com.rennora.fenvedex.client.eventbased.authenticators.instances.XenForoAuthenticator;

/**
 * Holds no state, so one instance can serve any number of lookups, and the choice depends only on
 * the two arguments.
 */
public class AuthenticatorFactory {

    /**
     * Returns the authenticator for an account given its label and optional issuer. The label must
     * be non-null, since indexOf is called on it before any null test. A null issuer turns on the
     * label-only matching below, while a non-null issuer goes straight to the second chain.
     */
    public Authenticator getAuthenticator( String acctLabel, String acctIssuer ) {
        // Stays null only while no test has matched; the method never returns it as null, because
        // the second chain ends in a StandardAuthenticator default.
        Authenticator otpAuthenticator = null;

        // Position of the first ':' or -1 if absent, used only when the issuer has to be derived
        // from the label; for "Acme:alice" this is 4.
        int index1 = acctLabel.indexOf( ":" );
        // Same search for the percent-encoded colon, so labels still holding "%3A" also split; for
        // "Acme%3Aalice" this is 4 while index1 is -1.
        int index2 = acctLabel.indexOf( "%3A" );
        // Label-only matching runs just when the caller supplied no issuer. Tests run top to
        // bottom and the first match wins, so reordering them changes the result for any label
        // that passes more than one prefix, suffix, contains or equals test. All of these
        // comparisons are case-sensitive.
        if ( acctIssuer == null && acctLabel != null ) {
          // A match in this block is final, because the method returns right after it without
          // reaching the second chain. If nothing matches, the trailing else takes as issuer the
          // text before the later of ':' and '%3A', which must sit at index 1 or beyond.
          // "Acme:alice" gives "Acme", and "a:b%3Ac" gives "a:b" because index2 (3) beats index1
          // (1). ":alice", or a label with neither separator, leaves the issuer null.
          if ( acctLabel.startsWith( "LastPass-" ) )
            otpAuthenticator = new LastPassAuthenticator();
          else if ( acctLabel.startsWith( "DigitalOcean: " ) )
            otpAuthenticator = new DigitalOceanAuthenticator();
          else if ( acctLabel.startsWith( "Dashlane " ) )
            otpAuthenticator = new DashlaneAuthenticator();
          else if ( acctLabel.startsWith( "bitcoin.de-" ) )
            otpAuthenticator = new BitcoinDeAuthenticator();
          else if ( acctLabel.startsWith( "App.net " ) )
            otpAuthenticator = new AppNetAuthenticator();
          else if ( acctLabel.startsWith( "Coinbase-" ) )
            otpAuthenticator = new CoinbaseAuthenticator();
          else if ( acctLabel.startsWith( "MtGox-" ) )
            otpAuthenticator = new MtGoxAuthenticator();
          else if ( acctLabel.endsWith( "@Bitstamp" ) )
            otpAuthenticator = new BitstampAuthenticator();
          else if ( acctLabel.endsWith( "@LocalBitcoins" ) )
            otpAuthenticator = new LocalBitcoinsAuthenticator();
          else if ( acctLabel.endsWith( "@cex.io" ) )
            otpAuthenticator = new CexIOAuthenticator();
          else if ( acctLabel.endsWith( "@https://www.cavirtex.com" ) )
            otpAuthenticator = new VirtExAuthenticator();
          else if ( acctLabel.endsWith( "@blockchain.info" ) )
            otpAuthenticator = new BlockchainAuthenticator();
          else if ( acctLabel.endsWith( "@gaiaonline" ) )
            otpAuthenticator = new GaiaOnlineAuthenticator();
          else if ( acctLabel.equals( "HootSuite" ) )
            otpAuthenticator = new HootSuiteAuthenticator();
          else if ( acctLabel.equals( "AlterEgo" ) || acctLabel.endsWith( "mailchimp.com" ) )
            otpAuthenticator = new AlterEgoMailChimpAuthenticator();
          else if ( acctLabel.equals( "EclipseMC" ) )
            otpAuthenticator = new EclipseMCAuthenticator();
          else if ( acctLabel.endsWith( "@directnic" ) )
            otpAuthenticator = new DirectnicAuthenticator();
          else if ( acctLabel.endsWith( "/Meraki" ) )
            otpAuthenticator = new CiscoMerakiAuthenticator();
          else if ( acctLabel.endsWith( "@dnsmadeeasy.com" ) )
            otpAuthenticator = new DNSMadeEasyAuthenticator();
          else if ( acctLabel.endsWith( "@NearlyFreeSpeech" ) )
            otpAuthenticator = new NearlyFreeSpeechAuthenticator();
          else if ( acctLabel.equals( "WeMineLTC.com" ) )
            otpAuthenticator = new WeMineLTCAuthenticator();
          else if ( acctLabel.contains( "@us10.admin.mailchimp.com" ) )
            otpAuthenticator = new AmazonWebServicesAuthenticator();
          else if ( acctLabel.endsWith( "joomla.com" ) )
            otpAuthenticator = new JoomlaAuthenticator();
          else {
            // no known label: take the issuer from the label prefix
            if ( index1 > 0 || index2 > 0 )
              acctIssuer = new String( acctLabel.substring( 0, index1 > index2 ? index1 : index2 ) );
          }
        }
        // Returns the label match from the first chain. Reaching the next line means either an
        // issuer was passed in, or none was and the label matched nothing, in which case
        // acctIssuer may now hold the derived prefix.
        if ( otpAuthenticator != null )
          return otpAuthenticator;
            
      // Second ordered chain, where the first match wins. It interleaves tests on the label, which
      // is non-null here, with tests on the issuer. Each issuer test checks for null first,
      // because the issuer may be absent and underivable. Most issuer tests use exact,
      // case-sensitive equals, and a few use contains or a lower-cased prefix.
      if ( acctLabel.startsWith( "github.com/" ) ) {
          otpAuthenticator = new GitHubAuthenticator();
      }
      else if ( acctLabel.endsWith( " on Coinkite" ) ) {
          // Matches labels ending with the suffix including its leading space, whatever the issuer
          // is.
          otpAuthenticator = new CoinkiteAuthenticator();
      }
      else if ( acctIssuer!= null && acctIssuer.equals( "BIPS" ) ) {
          // From here on, an issuer test can also be met by a derived issuer. With no issuer
          // passed, the label "BIPS:alice" matches nothing in the first chain, gets the issuer
          // "BIPS" from its prefix, and lands in this branch.
          otpAuthenticator = new BIPSAuthenticator();
      }
      else if ( acctIssuer!= null && acctIssuer.equals( "btc-e" ) ) {
          otpAuthenticator = new BTCeAuthenticator();
      }
      else if ( acctIssuer!= null && acctIssuer.equals( "www.gandi.net" ) ) {
          otpAuthenticator = new GandiNetAuthenticator();
      }
      else if ( acctIssuer!= null && acctIssuer.equals( "Persowna" ) ) {
          otpAuthenticator = new PersownaAuthenticator();
      }
      else if ( acctIssuer!= null && acctIssuer.equals( "Google" ) ) {
          // Exact match only: an issuer of "google" or "Google Inc" fails here and falls through
          // to later tests or the default.
          otpAuthenticator = new GmailAuthenticator();
      }
      else if ( acctIssuer!= null && acctIssuer.equals( "LogMeIn Accounts" ) ) {
          otpAuthenticator = new LogMeInAuthenticator();
      }
      else if ( acctIssuer!= null && acctIssuer.equals( "Microsoft" ) ) {
          otpAuthenticator = new MicrosoftAccountsAuthenticator();
      }
      else if ( acctIssuer!= null && acctIssuer.equals( "www.fastmail.com" ) ) {
          otpAuthenticator = new FastMailAuthenticator();
      }
      else if ( acctLabel.startsWith( "Pobox.com " ) ) {
          // A label test placed between issuer tests, so a label starting with "Pobox.com " wins
          // over an issuer that would match a later test such as "ANX".
          otpAuthenticator = new PoboxComAuthenticator();
      }
      else if ( acctIssuer!= null && acctIssuer.equals( "ANX" ) ) {
          otpAuthenticator = new ANXBTCAuthenticator();
      }
      else if ( acctIssuer!= null && acctIssuer.contains( "banx.io" ) ) {
          // Substring test, so any issuer containing "banx.io" with other text around it also
          // lands here.
          otpAuthenticator = new BanxioAuthenticator();
      }
      else if ( acctIssuer!= null && acctIssuer.equals( "www.bitium.com" ) ) {
          otpAuthenticator = new BitiumAuthenticator();
      }
      else if ( acctLabel.contains( "[bitpay]" ) ) {
          // Containment test on the label, so the bracketed tag may sit anywhere in it.
          otpAuthenticator = new BitplayAuthenticator();
      }
      else if ( acctLabel.contains( "BTCJam-" ) ) {
          otpAuthenticator = new BTCjamAuthenticator();
      }
      else if ( acctIssuer!= null && acctIssuer.equals( "CleverCoin.com" ) ) {
          otpAuthenticator = new CleverCoinAuthenticator();
      }
      else if ( acctIssuer!= null && acctIssuer.equals( "coinsph" ) ) {
          otpAuthenticator = new CoinsPhAuthenticator();
      }
      else if ( acctIssuer!= null && acctIssuer.equals( "DynInc" ) ) {
          otpAuthenticator = new DynAuthenticator();
      }
      else if ( acctIssuer!= null && acctIssuer.equals( "e-coin" ) ) {
          otpAuthenticator = new EcoinAuthenticator();
      }
      else if ( acctIssuer!= null && acctIssuer.equals( "fortrabbit" ) ) {
          otpAuthenticator = new FortrabbitAuthenticator();
      }
      else if ( acctIssuer!= null && acctIssuer.equals( "gaijin.net" ) ) {
          otpAuthenticator = new GaijinAuthenticator();
      }
      else if ( acctIssuer!= null && acctIssuer.contains( "gitlab.com" ) ) {
          // Substring test on the issuer, unlike the exact tests around it.
          otpAuthenticator = new GitlabAuthenticator();
      }
      else if ( acctIssuer!= null && acctIssuer.equals( "IBS" ) ) {
          otpAuthenticator = new InternetbsNetAuthenticator();
      }
      else if ( acctLabel.contains( "Koding" ) ) {
          // Loose label test: any label containing "Koding" anywhere, even inside a longer word,
          // matches, provided no earlier test did.
          otpAuthenticator = new KodingAuthenticator();
      }
      else if ( acctIssuer!= null && acctIssuer.equals( "www.lakebtc.com" ) ) {
          otpAuthenticator = new LakeBTCAuthenticator();
      }
      else if ( acctIssuer!= null && acctIssuer.equals( "MongoDB" ) ) {
          otpAuthenticator = new MongoDBCloudAuthenticator();
      }
      else if ( acctIssuer!= null && acctIssuer.equals( "OKCoin.com" ) ) {
          otpAuthenticator = new OKCoinAuthenticator();
      }
      else if ( acctIssuer!= null && acctIssuer.equals( "Electronic Arts" ) ) {
          otpAuthenticator = new ElectronicArtsAuthenticator();
      }
      else if ( acctIssuer!= null && acctIssuer.contains( "Shopify - Combolama" ) ) {
          otpAuthenticator = new ShopifyAuthenticator();
      }
      else if ( acctIssuer!= null && acctIssuer.equals( "syspectr" ) ) {
          otpAuthenticator = new SyspectrAuthenticator();
      }
      else if ( acctLabel.contains( "Tibia" ) ) {
          // Same loose containment test on the label, applied to "Tibia".
          otpAuthenticator = new TibiaAuthenticator();
      }
      else if ( acctIssuer!= null && acctIssuer.equals( "timetotrade.eu" ) ) {
          otpAuthenticator = new TimetotradeAuthenticator();
      }
      else if ( acctIssuer!= null && acctIssuer.toLowerCase().startsWith( "xenforo" ) ) {
          // Only this test ignores case: the issuer is lower-cased before the prefix check, so
          // "XenForo", "XENFORO Forum" and "xenforo" all match.
          otpAuthenticator = new XenForoAuthenticator();
      }
      else {
          // Default for any label and issuer pair that no test recognised, including a null issuer
          // that could not be derived from the label.
          otpAuthenticator = new StandardAuthenticator();
      }
      // Always non-null here, and each call returns a newly built instance rather than a shared
      // one.
      return otpAuthenticator;
  }
}
